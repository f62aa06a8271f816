package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel;

public abstract class ChangePasswordBinding extends ViewDataBinding {

    // views
    public final AppCompatButton btnSaveChange;
    public final AppCompatEditText inputConfirmNewPassword;
    public final AppCompatEditText inputNewPassword;
    public final AppCompatEditText inputPassword;
    public final AppCompatEditText inputUsername;
    public final AppCompatTextView lblCopyright;
    // variables
    protected ChangePasswordViewModel mViewModel;

    /**
     * _localFieldCount is passed unchanged to ViewDataBinding, which sizes its observed-field
     * table from it. The views arrive already resolved, and they can't be replaced afterwards
     * because the fields are final.
     */
    protected ChangePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatButton btnSaveChange
            , AppCompatEditText inputConfirmNewPassword
            , AppCompatEditText inputNewPassword
            , AppCompatEditText inputPassword
            , AppCompatEditText inputUsername
            , AppCompatTextView lblCopyright
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSaveChange = btnSaveChange;
        this.inputConfirmNewPassword = inputConfirmNewPassword;
        this.inputNewPassword = inputNewPassword;
        this.inputPassword = inputPassword;
        this.inputUsername = inputUsername;
        this.lblCopyright = lblCopyright;
    }
    /**
     * mViewModel is protected so an implementation can keep the model set here and read it while
     * binding the inputs.
     */
    public abstract void setViewModel(ChangePasswordViewModel viewModel);
}
