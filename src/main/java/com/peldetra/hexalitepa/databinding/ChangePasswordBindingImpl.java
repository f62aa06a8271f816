/*
 * Two-way data binding between a change password layout and ChangePasswordViewModel.
 * executeBindings copies the view model's username, old, new and confirm password strings into
 * four edit texts. Four InverseBindingListeners, attached as text watchers, copy each edit back
 * into the matching view model setter. Two dirty bits coordinate the passes: 0x1 is set when a new
 * view model is assigned, and 0x2 by invalidateAll. Texts are refreshed when either bit is set,
 * but watchers are attached only when 0x2 is set. The constructor calls invalidateAll, so the
 * first pass always installs the watchers.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ChangePasswordBindingImpl extends ChangePasswordBinding {

    /**
     * Null because this layout includes no nested layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view id resources to slots in the bindings array for views that have ids but no binding
     * expressions. Here they are slots 5 and 6, which become the button and text view handed to
     * super.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296404, 5);
        sViewsWithIds.put(2131296824, 6);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener inputConfirmNewPasswordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs on each text change in inputConfirmNewPassword. It reads the current text and
        // passes it to setConfirmNewPassword. mViewModel is copied to a local first, so a
        // concurrent setViewModel(null) cannot clear it between the null check and the call.
        @Override
        public void onChange() {
            // Inverse of viewModel.getConfirmNewPassword()
            //         is viewModel.setConfirmNewPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputConfirmNewPassword);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel viewModel = mViewModel;



            // When no view model is bound, the edit is dropped. The field still shows the typed
            // text, but nothing stores it.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setConfirmNewPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern as the confirm listener, feeding inputNewPassword text into setNewPassword.
     */
    private androidx.databinding.InverseBindingListener inputNewPasswordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getNewPassword()
            //         is viewModel.setNewPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputNewPassword);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setNewPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * inputPassword is wired to the old password property: getOldPassword on the way in and
     * setOldPassword on the way out.
     */
    private androidx.databinding.InverseBindingListener inputPasswordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getOldPassword()
            //         is viewModel.setOldPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputPassword);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setOldPassword(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern, feeding inputUsername text into setUsername.
     */
    private androidx.databinding.InverseBindingListener inputUsernameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.getUsername()
            //         is viewModel.setUsername((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputUsername);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setUsername(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // End Inverse Binding Event Handlers

    public ChangePasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree of root and fills a 7-slot array. Slot 0 is the root
        // LinearLayout, slots 1 to 4 are the tagged edit texts, and slots 5 and 6 come from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which is why
        // onFieldChange always returns false. The casts are positional: slot 1 is inputUsername
        // and slot 4 is inputConfirmNewPassword, as the super parameter order requires.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        // Clears the layout tags that mapBindings used to find these views, leaving the tag free
        // for other code.
        this.inputConfirmNewPassword.setTag(null);
        this.inputNewPassword.setTag(null);
        this.inputPassword.setTag(null);
        this.inputUsername.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Associates this binding with root, so it can later be looked up from the view.
        setRootTag(root);
        // Schedules the first bind. It sets bit 0x2, so that pass both fills the texts and
        // attaches the watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so any pending 0x1 bit is replaced. Nothing is
                // lost, because the 0x3 mask in executeBindings treats 0x2 the same as 0x1 for the
                // texts.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is still queued.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 12 is handled. Any other id returns false, so the caller learns the variable
        // does not belong to this layout and the call has no effect.
        boolean variableSet = true;
        // 12 is the binding id of the view model variable
        if (12 == variableId) {
            setViewModel((com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel viewModel) {
        // The field is assigned before the dirty bit is set, so the pass that requestRebind
        // schedules reads the new view model.
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers registered on this binding that the view model property (id 12) changed.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A change that arrives during this pass
        // sets fresh bits and schedules another pass instead of being wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelConfirmNewPassword = null;
        java.lang.String viewModelNewPassword = null;
        java.lang.String viewModelUsername = null;
        java.lang.String viewModelOldPassword = null;
        // localize variables for thread safety
        // viewModel
        com.peldetra.hexalitepa.ui.changepassword.ChangePasswordViewModel viewModel = mViewModel;
        // viewModel.getConfirmNewPassword()
        java.lang.String viewModelConfirmNewPasswordGet = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.getNewPassword()
        java.lang.String viewModelNewPasswordGet = null;
        // viewModel.getUsername()
        java.lang.String viewModelUsernameGet = null;
        // viewModel.getOldPassword()
        java.lang.String viewModelOldPasswordGet = null;

        // Example: right after construction the flags are 0x2, and 0x2 & 0x3 is 2, so the texts
        // are read. After a later setViewModel the flags are 0x1, and 0x1 & 0x3 is 1, so the texts
        // are read again.
        if ((dirtyFlags & 0x3L) != 0) {



                // read viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
            // With no view model, all four getters are skipped, and null is what gets passed to
            // setText below.
            if (viewModelJavaLangObjectNull) {


                // read viewModel.getConfirmNewPassword()
                viewModelConfirmNewPasswordGet = viewModel.getConfirmNewPassword();
                // read viewModel.getNewPassword()
                viewModelNewPasswordGet = viewModel.getNewPassword();
                // read viewModel.getUsername()
                viewModelUsernameGet = viewModel.getUsername();
                // read viewModel.getOldPassword()
                viewModelOldPasswordGet = viewModel.getOldPassword();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            viewModelConfirmNewPassword = viewModelConfirmNewPasswordGet;
            viewModelNewPassword = viewModelNewPasswordGet;
            viewModelUsername = viewModelUsernameGet;
            viewModelOldPassword = viewModelOldPasswordGet;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Each field receives its view model value on every pass that touches the texts.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputConfirmNewPassword, viewModelConfirmNewPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputNewPassword, viewModelNewPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputPassword, viewModelOldPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputUsername, viewModelUsername);
        }
        // Runs only when bit 0x2 is set, that is, on the first pass or after invalidateAll. The
        // listeners read mViewModel at the moment of change, so swapping the view model needs no
        // reattachment.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputConfirmNewPassword, null, null, null, inputConfirmNewPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputNewPassword, null, null, null, inputNewPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputPassword, null, null, null, inputPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputUsername, null, null, null, inputUsernameandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
