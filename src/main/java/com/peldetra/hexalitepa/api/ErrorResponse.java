package com.peldetra.hexalitepa.api;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed REST call: a readable message and a message key such as
 * "exception.constants.driver.invalidStatusTransition.CANCELLED_BY_AGA.error.message".
 */
public class ErrorResponse {

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private String code;

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
