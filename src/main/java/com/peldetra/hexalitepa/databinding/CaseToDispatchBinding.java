/*
 * Holds typed references to fourteen text views of a dispatch case layout. They form label and
 * value pairs for breakdown, comment, fault, repair shop, service type, status and time. The class
 * also carries a root view and a CaseToDispatchViewModel for subclasses. It declares no setter or
 * inflate method, so filling those two fields is left to subclasses.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;

public abstract class CaseToDispatchBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView lblBreakdown;

    @NonNull
    public final AppCompatTextView lblComment;

    @NonNull
    public final AppCompatTextView lblFault;

    @NonNull
    public final AppCompatTextView lblRepairShop;

    @NonNull
    public final AppCompatTextView lblServiceType;

    @NonNull
    public final AppCompatTextView lblStatus;

    @NonNull
    public final AppCompatTextView lblTime;

    @NonNull
    public final AppCompatTextView tvServiceType;

    @NonNull
    public final AppCompatTextView txtBreakdown;

    @NonNull
    public final AppCompatTextView txtComment;

    @NonNull
    public final AppCompatTextView txtFault;

    @NonNull
    public final AppCompatTextView txtRepairShop;

    @NonNull
    public final AppCompatTextView txtStatus;

    @NonNull
    public final AppCompatTextView txtTime;

    /**
     * Separate from the root passed to super. Nothing here assigns it, so it stays null unless a
     * subclass sets it.
     */
    protected View mRootView;

    /**
     * Null until a subclass assigns it; nothing in this class reads it.
     */
    protected CaseToDispatchViewModel mViewModel;

    protected CaseToDispatchBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatTextView lblBreakdown, AppCompatTextView lblComment,
            AppCompatTextView lblFault, AppCompatTextView lblRepairShop,
            AppCompatTextView lblServiceType, AppCompatTextView lblStatus,
            AppCompatTextView lblTime, AppCompatTextView tvServiceType,
            AppCompatTextView txtBreakdown, AppCompatTextView txtComment,
            AppCompatTextView txtFault, AppCompatTextView txtRepairShop,
            AppCompatTextView txtStatus, AppCompatTextView txtTime) {
        // All fourteen view parameters share one type, so their order must match the caller's. A
        // swap still compiles but puts a label where a value belongs.
        super(_bindingComponent, _root, _localFieldCount);
        this.lblBreakdown = lblBreakdown;
        this.lblComment = lblComment;
        this.lblFault = lblFault;
        this.lblRepairShop = lblRepairShop;
        this.lblServiceType = lblServiceType;
        this.lblStatus = lblStatus;
        this.lblTime = lblTime;
        this.tvServiceType = tvServiceType;
        this.txtBreakdown = txtBreakdown;
        this.txtComment = txtComment;
        this.txtFault = txtFault;
        this.txtRepairShop = txtRepairShop;
        this.txtStatus = txtStatus;
        this.txtTime = txtTime;
    }
}
