package com.peldetra.hexalitepa.vo;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the password change: the user, the current password and the new one.
 */
public class PasswordResetRequest {

    @SerializedName("username")
    private final String username;

    @SerializedName("oldPassword")
    private final String oldPassword;

    @SerializedName("newPassword")
    private final String newPassword;

    public PasswordResetRequest(String username, String oldPassword, String newPassword) {
        this.username = username;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
