/*
 * Two-way binds the login screen's username and password fields to a LoginViewModel. When bit 0x1
 * (model set or changed) or bit 0x2 (full invalidation) is dirty, executeBindings pushes the
 * model's getters into the edit texts. On full invalidation it also installs text watchers whose
 * InverseBindingListeners write each edit back through the model's setters. The model is
 * registered in observable slot 0, so its change events reach onFieldChange and become dirty bits.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.ui.login.LoginViewModel;

public class LoginBindingImpl extends LoginBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These view ids fill slots 3 and 4, cast to the button and the text view; slots 0 to 2
        // are the root container and the two inputs.
        sViewsWithIds.put(2131296396, 3);
        sViewsWithIds.put(2131296824, 4);
    }

    /**
     * Reads mViewModel when the text changes, so it always writes to whichever model was set last;
     * with a null model the typed password is not stored.
     */
    private InverseBindingListener inputPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getPassword()
            String password = TextViewBindingAdapter.getTextString(inputPassword);
            boolean viewModelJavaLangObjectNull = false;
            com.peldetra.hexalitepa.ui.login.LoginViewModel viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setPassword(((String) (password)));
            }
        }
    };
    /**
     * Same as the password listener, but for the username field and setUsername.
     */
    private InverseBindingListener inputUsernameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getUsername()
            String username = TextViewBindingAdapter.getTextString(inputUsername);
            boolean viewModelJavaLangObjectNull = false;
            com.peldetra.hexalitepa.ui.login.LoginViewModel viewModel = mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setUsername(((String) (username)));
            }
        }
    };
    private long mDirtyFlags = -1L;

    public LoginBindingImpl(DataBindingComponent bindingComponent, View
            root) {
        // 5 slots, indexes 0 through 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LoginBindingImpl(DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        // A local field count of 1 reserves registration slot 0, which setViewModel fills through
        // updateRegistration.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.AppCompatButton) bindings[3]
                , (android.widget.LinearLayout) bindings[0]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
                , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        );
        this.content.setTag(null);
        this.inputPassword.setTag(null);
        this.inputUsername.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (12 == variableId) {
            setViewModel((com.peldetra.hexalitepa.ui.login.LoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(LoginViewModel ViewModel) {
        // Registering before the field is stored moves change listening to the new model.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModel((com.peldetra.hexalitepa.ui.login.LoginViewModel) object, fieldId);
            }
        }
        return false;
    }
    private boolean onChangeViewModel(LoginViewModel Viewmodel, int fieldId) {
        // Only field id 0 marks the model dirty; any other property id returns false and leaves
        // the bindings as they are.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelPassword = null;
        String viewModelUsername = null;
        com.peldetra.hexalitepa.ui.login.LoginViewModel viewModel = mViewModel;

        // With a null model both strings stay null, which clears both inputs.
        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                viewModelPassword = viewModel.getPassword();
                viewModelUsername = viewModel.getUsername();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.inputPassword, viewModelPassword);
            TextViewBindingAdapter.setText(this.inputUsername, viewModelUsername);
        }
        // Watchers are attached only on bit 0x2, at construction or invalidateAll, not on every
        // model change; the listeners read mViewModel themselves, so they need no rebinding.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.inputPassword, null, null, null, inputPasswordandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.inputUsername, null, null, null, inputUsernameandroidTextAttrChanged);
        }

    }
}
