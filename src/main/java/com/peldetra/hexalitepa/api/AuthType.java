package com.peldetra.hexalitepa.api;

import com.google.gson.annotations.SerializedName;

/**
 * Token type of an OAuth token response ("token_type"); toString gives the Authorization scheme.
 */
public enum AuthType {
    @SerializedName(value = "bearer", alternate = {"Bearer", "BEARER"})
    BEARER("Bearer");

    private final String scheme;

    AuthType(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String toString() {
        return scheme;
    }
}
