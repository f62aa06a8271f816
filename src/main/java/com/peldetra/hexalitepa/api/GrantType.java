package com.peldetra.hexalitepa.api;

/**
 * OAuth grant types; toString gives the grant_type form value.
 */
public enum GrantType {
    GRANT_BY_PASSWORD("password"),
    GRANT_BY_CREDENTIALS("client_credentials");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
