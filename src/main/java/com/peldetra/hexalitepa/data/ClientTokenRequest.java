package com.peldetra.hexalitepa.data;

import com.peldetra.hexalitepa.api.GrantType;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of the client-credential token request sent before any user logs in.
 */
public class ClientTokenRequest {

    private final String grantType = GrantType.GRANT_BY_CREDENTIALS.toString();

    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", grantType);
        return params;
    }
}
