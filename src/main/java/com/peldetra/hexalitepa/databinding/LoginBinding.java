/*
 * Declares the login screen's binding: five view references received through the protected
 * constructor, plus a LoginViewModel slot whose setter a subclass must implement. No inflate
 * helpers are declared here.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.login.LoginViewModel;

public abstract class LoginBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnLogin;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final AppCompatEditText inputPassword;

  @NonNull
  public final AppCompatEditText inputUsername;

  @NonNull
  public final AppCompatTextView lblCopyright;

  /**
   * Stores the value passed to setViewModel for subclasses; unlike the other bindings in this
   * package it carries an m prefix, so subclasses must read mViewModel.
   */
  protected LoginViewModel mViewModel;

  protected LoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnLogin, LinearLayout content, AppCompatEditText inputPassword,
      AppCompatEditText inputUsername, AppCompatTextView lblCopyright) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.content = content;
    this.inputPassword = inputPassword;
    this.inputUsername = inputUsername;
    this.lblCopyright = lblCopyright;
  }

  public abstract void setViewModel(@Nullable LoginViewModel viewModel);
}
