/*
 * Plain holder for the four form values, bound to the change-password layout and read by the
 * presenter when it validates and submits. All fields start null; the activity may preset the
 * username from an intent extra. The confirm value is only compared with the new password and is
 * never sent.
 */
package com.peldetra.hexalitepa.ui.changepassword;

public class ChangePasswordViewModel {

    private String username;
    private String oldPassword;

    private String newPassword;

    private String confirmNewPassword;

    public ChangePasswordViewModel() {
    }

    public String getConfirmNewPassword() {
        return confirmNewPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getUsername() {
        return username;
    }

    public void setConfirmNewPassword(String confirmNewPassword) {
        this.confirmNewPassword = confirmNewPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
