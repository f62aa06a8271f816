/*
 * Maps the thirty-one views of a dispatcher case card into the base binding and keeps the dispatch
 * view model there, but binds nothing from it. Setting the view model stores it and notifies
 * listeners without marking anything dirty, so it causes no rebind. invalidateAll sets a bit and
 * requests a rebind, and the only effect of that rebind in executeBindings is to clear the flags
 * again.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.BR;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;

/**
 * Binding for a dispatcher's case card. The layout has no expressions: the adapter fills the texts
 * itself (the phone label carries a click span an expression would overwrite), so the view model is
 * only held for the adapter and views are mapped by id.
 */
public class CaseToDispatchBinding4 extends CaseToDispatchBinding3 {

    /**
     * With no included layouts, mapBindings looks only at views in this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the thirty views follow in the order of the base constructor.
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow the order in which the private constructor hands views to the base
        // class; R.id.lblFault lands in slot 10, which is the tenth view argument.
        sViewsWithIds.put(R.id.case_card_view_row_case_category, 1);
        sViewsWithIds.put(R.id.case_card_view_row_comment, 2);
        sViewsWithIds.put(R.id.case_card_view_row_fault, 3);
        sViewsWithIds.put(R.id.content_repair_address, 4);
        sViewsWithIds.put(R.id.dispatcher_case_cardview, 5);
        sViewsWithIds.put(R.id.lblCaseCategory, 6);
        sViewsWithIds.put(R.id.lblCustomerName, 7);
        sViewsWithIds.put(R.id.lblCustomerPhoneNumber, 8);
        sViewsWithIds.put(R.id.lblExternalCaseNo, 9);
        sViewsWithIds.put(R.id.lblFault, 10);
        sViewsWithIds.put(R.id.lblScheduledTime, 11);
        sViewsWithIds.put(R.id.lblServiceType, 12);
        sViewsWithIds.put(R.id.lblStatus, 13);
        sViewsWithIds.put(R.id.lblTime, 14);
        sViewsWithIds.put(R.id.more_button_toggle, 15);
        sViewsWithIds.put(R.id.tv_breakdown_address, 16);
        sViewsWithIds.put(R.id.tv_comment, 17);
        sViewsWithIds.put(R.id.tv_ibl_comment, 18);
        sViewsWithIds.put(R.id.tv_lbl_breakdown_address, 19);
        sViewsWithIds.put(R.id.tv_lbl_repair_address, 20);
        sViewsWithIds.put(R.id.tv_repair_address, 21);
        sViewsWithIds.put(R.id.tv_service_type, 22);
        sViewsWithIds.put(R.id.txtCaseCategory, 23);
        sViewsWithIds.put(R.id.txtCustomerName, 24);
        sViewsWithIds.put(R.id.txtCustomerPhoneNumber, 25);
        sViewsWithIds.put(R.id.txtExternalCaseNo, 26);
        sViewsWithIds.put(R.id.txtFault, 27);
        sViewsWithIds.put(R.id.txtScheduledTime, 28);
        sViewsWithIds.put(R.id.txtStatus, 29);
        sViewsWithIds.put(R.id.txtTime, 30);
    }

    @NonNull
    private final FrameLayout mboundView0;

    /**
     * Every bit is set at construction, so the binding counts as pending before invalidateAll sets
     * the flags to 0x2.
     */
    private long mDirtyFlags = -1L;

    public CaseToDispatchBinding4(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirty-one slots: the root in slot 0 and the thirty views mapped by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }

    private CaseToDispatchBinding4(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.LinearLayout) bindings[2]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[24]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Only the root's tag is cleared, because no other view in this layout carries a binding
        // expression.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Requests one bind pass, which here only resets the flags.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, and again after each
        // invalidateAll.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit this binding ever sets; setDispatchViewModel adds none.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // The one variable this layout accepts; any other id returns false.
        if (BR.dispatchViewModel == variableId) {
            setDispatchViewModel((CaseToDispatchViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model and notifies property listeners, but sets no dirty bit and requests no
     * rebind, since no view reads the model through this binding.
     */
    @Override
    public void setDispatchViewModel(@Nullable CaseToDispatchViewModel DispatchViewModel) {
        this.dispatchViewModel = DispatchViewModel;
        notifyPropertyChanged(BR.dispatchViewModel);
    }

    /**
     * No observable field is registered, so a field change never dirties this binding.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound from expressions, so applying only clears the dirty flags.
            mDirtyFlags = 0;
        }
    }
}
