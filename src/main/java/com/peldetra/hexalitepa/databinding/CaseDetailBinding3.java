/*
 * Fills five TextViews of the case detail layout from a CaseInformation whenever a new one is set
 * or the binding is invalidated. Setting the handler marks a dirty bit and asks for a rebind.
 * executeBindings later takes and clears the bits under the lock and copies the handler's ETA,
 * fault, fuel type, plate and VIN into the views. No observable field is watched, so a change
 * inside the same CaseInformation shows only after it is set again or invalidateAll is called.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.BR;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;

/**
 * Binds a CaseInformation to the case detail fragment: ETA, fault, fuel, plate and VIN. The case
 * type, summary and reject reason rows are filled by the fragment itself. The dirty bits are 0x1
 * for the handler and 0x2 for a full rebind.
 */
public class CaseDetailBinding3 extends CaseDetailBinding2 {

    /**
     * With no included layouts, mapBindings walks only this layout's own views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root and slots 1 to 5 the bound texts; views mapped only by id take 6 to 15.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.autofitTextView, 6);
        sViewsWithIds.put(R.id.lbl_case_summary, 7);
        sViewsWithIds.put(R.id.lbl_reject_reason, 8);
        sViewsWithIds.put(R.id.textView, 9);
        sViewsWithIds.put(R.id.textView2, 10);
        sViewsWithIds.put(R.id.tr_reject_reason, 11);
        sViewsWithIds.put(R.id.tr_summary, 12);
        sViewsWithIds.put(R.id.tv_case_summary, 13);
        sViewsWithIds.put(R.id.tv_case_type, 14);
        sViewsWithIds.put(R.id.tv_reject_reason, 15);
    }

    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Starts with every bit set, so the binding counts as pending before the constructor's
     * invalidateAll narrows it to the full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    public CaseDetailBinding3(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots: the root, the five bound texts and the ten views found only by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private CaseDetailBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.peldetra.hexalitepa.view.AutofitTextView) bindings[6]
                , (com.peldetra.hexalitepa.view.AutofitTextView) bindings[7]
                , (com.peldetra.hexalitepa.view.AutofitTextView) bindings[8]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TableRow) bindings[11]
                , (android.widget.TableRow) bindings[12]
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[15]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tags that mapBindings used to find the root and the five bound texts.
        this.mboundView0.setTag(null);
        this.tvCaseEta.setTag(null);
        this.tvCaseFault.setTag(null);
        this.tvCaseFuel.setTag(null);
        this.tvCasePlate.setTag(null);
        this.tvCaseVin.setTag(null);
        setRootTag(root);
        // Schedules the first bind, so the five texts are set, to null if no handler has been
        // given yet.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock that the setters and executeBindings use when they change the
        // flags.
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
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other id returns false, telling the caller that this layout declares no such
        // variable.
        if (BR.caseDetailHandler == variableId) {
            setCaseDetailHandler((CaseInformation) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setCaseDetailHandler(@Nullable CaseInformation CaseDetailHandler) {
        this.caseDetailHandler = CaseDetailHandler;
        // The bit is set before the rebind is requested, so the scheduled pass sees the new
        // handler.
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.caseDetailHandler);
        super.requestRebind();
    }

    /**
     * No observable field is registered (the local field count is 0), so no field change can dirty
     * this binding.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared in one locked step, so a setter running during the bind
        // leaves fresh bits for a later pass instead of losing them.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CaseInformation caseDetailHandler = this.caseDetailHandler;
        String caseDetailHandlerEta = null;
        String caseDetailHandlerFault = null;
        String caseDetailHandlerFuelType = null;
        String caseDetailHandlerPlate = null;
        String caseDetailHandlerVinNumber = null;

        // Either bit, a handler change (0x1) or a full rebind (0x2), reloads all five values;
        // after invalidateAll the flags are 0x2, and 0x2 & 0x3 is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null handler clears the five texts.
            if (caseDetailHandler != null) {
                caseDetailHandlerEta = caseDetailHandler.getEta();
                caseDetailHandlerFault = caseDetailHandler.getFault();
                caseDetailHandlerFuelType = caseDetailHandler.getFuelType();
                caseDetailHandlerPlate = caseDetailHandler.getPlate();
                caseDetailHandlerVinNumber = caseDetailHandler.getVinNumber();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvCaseEta, caseDetailHandlerEta);
            TextViewBindingAdapter.setText(this.tvCaseFault, caseDetailHandlerFault);
            TextViewBindingAdapter.setText(this.tvCaseFuel, caseDetailHandlerFuelType);
            TextViewBindingAdapter.setText(this.tvCasePlate, caseDetailHandlerPlate);
            TextViewBindingAdapter.setText(this.tvCaseVin, caseDetailHandlerVinNumber);
        }
    }
}
