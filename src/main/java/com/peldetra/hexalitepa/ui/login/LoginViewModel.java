/*
 * Holds the typed username and password for data binding; the setters do not notify, so callers
 * call notifyChange, as LoginActivity does after clearing both.
 */
package com.peldetra.hexalitepa.ui.login;

import androidx.databinding.BaseObservable;

public class LoginViewModel extends BaseObservable {
    private String username;
    private String password;


    public String getPassword() {
        return password;
    }


    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
