/*
 * Gives typed access to the views of a case information layout and carries a CaseResponse for a
 * subclass to display. The views are labels, rows, value texts, a badge and an upload button.
 * setCaseResponse is abstract, so copying the response into the views happens in a concrete
 * subclass. The static inflate methods inflate the layout resource with the default binding
 * component and cast the result to this type.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.view.AutofitTextView;

public abstract class CaseInfoBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView badgeEta;

    @NonNull
    public final TextView btnMediaUpload;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final AppCompatTextView lblExternalCaseNo;

    @NonNull
    public final AppCompatTextView lblFault;

    @NonNull
    public final AppCompatTextView lblTruckPlateNo;

    @NonNull
    public final LinearLayout rowCaseCategory;

    @NonNull
    public final LinearLayout rowCaseExtno;

    @NonNull
    public final LinearLayout rowFault;

    @NonNull
    public final LinearLayout rowScheduledTime;

    @NonNull
    public final LinearLayout rowTime;

    @NonNull
    public final AppCompatTextView tvCaseCategory;

    @NonNull
    public final AppCompatTextView tvCaseCategoryValue;

    @NonNull
    public final AppCompatTextView tvScheduledTime;

    @NonNull
    public final AppCompatTextView tvScheduledTimeValue;

    @NonNull
    public final AutofitTextView txtExternalCaseNo;

    @NonNull
    public final AppCompatTextView txtFault;

    @NonNull
    public final AppCompatTextView txtTime;

    /**
     * Left for a subclass to assign and read; it stays null until one does.
     */
    protected CaseResponse mCaseResponse;

    protected CaseInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatTextView badgeEta, TextView btnMediaUpload, LinearLayout content,
        AppCompatTextView lblExternalCaseNo, AppCompatTextView lblFault,
        AppCompatTextView lblTruckPlateNo, LinearLayout rowCaseCategory,
        LinearLayout rowCaseExtno, LinearLayout rowFault, LinearLayout rowScheduledTime,
        LinearLayout rowTime, AppCompatTextView tvCaseCategory,
        AppCompatTextView tvCaseCategoryValue, AppCompatTextView tvScheduledTime,
        AppCompatTextView tvScheduledTimeValue, AutofitTextView txtExternalCaseNo,
        AppCompatTextView txtFault, AppCompatTextView txtTime) {
        // Each view is resolved before construction and stored once. Many parameters share the
        // AppCompatTextView type, so a caller that swaps two of them still compiles but binds the
        // wrong view.
        super(_bindingComponent, _root, _localFieldCount);
        this.badgeEta = badgeEta;
        this.btnMediaUpload = btnMediaUpload;
        this.content = content;
        this.lblExternalCaseNo = lblExternalCaseNo;
        this.lblFault = lblFault;
        this.lblTruckPlateNo = lblTruckPlateNo;
        this.rowCaseCategory = rowCaseCategory;
        this.rowCaseExtno = rowCaseExtno;
        this.rowFault = rowFault;
        this.rowScheduledTime = rowScheduledTime;
        this.rowTime = rowTime;
        this.tvCaseCategory = tvCaseCategory;
        this.tvCaseCategoryValue = tvCaseCategoryValue;
        this.tvScheduledTime = tvScheduledTime;
        this.tvScheduledTimeValue = tvScheduledTimeValue;
        this.txtExternalCaseNo = txtExternalCaseNo;
        this.txtFault = txtFault;
        this.txtTime = txtTime;
    }

    /**
     * A subclass decides how the response reaches the views, including what a null response does
     * to them.
     */
    public abstract void setCaseResponse(@Nullable CaseResponse caseResponse);

    @NonNull
    public static CaseInfoBinding inflateBinding(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component, so any binding adapters installed
        // app-wide apply to this layout.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Kept public though deprecated; inflateBinding is the entry point that supplies the component
     * itself.
     */
    @NonNull
    @Deprecated
    public static CaseInfoBinding inflateWithComponent(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object bindingComponent) {
        // Inflates the layout resource by id and casts the binding. The cast throws
        // ClassCastException if that resource is not bound to a subclass of this type.
        return (CaseInfoBinding)ViewDataBinding.inflateInternal(inflater, 2131493000, root, attachToRoot, bindingComponent);
    }
}
