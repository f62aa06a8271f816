/*
 * Shows one CaseResponse in a case-information layout. setCaseResponse stores the response, sets
 * dirty bit 0x1 and requests a rebind; executeBindings then reads the service name, category,
 * external case number, created date, ETA and schedule time into locals and writes them into seven
 * views. The schedule-time row is shown only when the response reports a schedule time, and the
 * ETA badge text is formatted from string resources. mDirtyFlags, guarded by synchronized(this),
 * is the only state shared between the setter and the pass, and bit 0x2 marks a full invalidation.
 * No field is observed, so changes inside the same CaseResponse object appear only after
 * setCaseResponse or invalidateAll is called again.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.view.AutofitTextView;

public class CaseResponseBinding extends CaseInfoBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids matched during mapBindings; the values 8 to 18 are the slots those views
     * take in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296647, 8);
        sViewsWithIds.put(2131297062, 9);
        sViewsWithIds.put(2131296828, 10);
        sViewsWithIds.put(2131297066, 11);
        sViewsWithIds.put(2131296829, 12);
        sViewsWithIds.put(2131297071, 13);
        sViewsWithIds.put(2131296836, 14);
        sViewsWithIds.put(2131297318, 15);
        sViewsWithIds.put(2131297060, 16);
        sViewsWithIds.put(2131297273, 17);
        sViewsWithIds.put(2131296397, 18);
    }

    private final LinearLayout mboundView0;


    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long mDirtyFlags = -1L;

    public CaseResponseBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Nineteen slots: 0 is the root, 1 to 7 are the seven views that executeBindings writes,
        // located without an id entry, and 8 to 18 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private CaseResponseBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[1], (TextView) bindings[18], (LinearLayout) bindings[8]
                , (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[14]
                , (LinearLayout) bindings[16], (LinearLayout) bindings[9], (LinearLayout) bindings[11]
                , (LinearLayout) bindings[5], (LinearLayout) bindings[13], (AppCompatTextView) bindings[17]
                , (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[6]
                , (AutofitTextView) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[4]
        );
        // Clears the tags that mapBindings read to locate the written views and the root.
        this.badgeEta.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rowScheduledTime.setTag(null);
        this.tvCaseCategoryValue.setTag(null);
        this.tvScheduledTimeValue.setTag(null);
        this.txtExternalCaseNo.setTag(null);
        this.txtFault.setTag(null);
        this.txtTime.setTag(null);
        setRootTag(root);
        invalidateAll();

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable accepted here, and setCaseResponse reports its change under
        // the same id; any other id returns false.
        if (1 == variableId) {
            setCaseResponse((CaseResponse) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCaseResponse(@Nullable CaseResponse CaseResponse) {
        // Stored before the dirty bit is set and the rebind is requested, so the scheduled pass
        // reads this response from the inherited field.
        this.mCaseResponse = CaseResponse;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default :
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a setCaseResponse that arrives during the
            // pass sets 0x1 again and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String caseResponseFormattedScheduleTime = null;
        int caseResponseHasScheduleTimeViewVISIBLEViewGONE = 0;
        boolean caseResponseHasScheduleTime = false;
        String badgeEtaText = null;
        CaseResponse caseResponse = this.mCaseResponse;
        String caseResponseServiceName = null;
        String caseResponseFormattedEtaDatetime = null;
        String caseResponseCaseCategory = null;
        String caseResponseExternalCaseNumber2 = null;
        String caseResponseFormattedCreatedDate = null;

        // For example, after setCaseResponse on cleared flags, 0x1 & 0x3 is 1, so all seven views
        // are rewritten together; the pass never updates only some of them.
        if ((dirtyFlags & 0x3L) != 0) {


                // With a null response every local keeps its default: the strings stay null and
                // hasScheduleTime stays false, so the texts are cleared and the schedule row ends
                // up GONE.
                if (caseResponse != null) {
                    // read caseResponse.serviceName
                    caseResponseServiceName = caseResponse.getServiceName();
                    // read caseResponse.formattedEtaDatetime
                    caseResponseFormattedEtaDatetime = caseResponse.getFormattedEtaDatetime();
                    // read caseResponse.caseCategory
                    caseResponseCaseCategory = caseResponse.getCaseCategory();
                    // read caseResponse.externalCaseNumber2
                    caseResponseExternalCaseNumber2 = caseResponse.externalCaseNumber2;
                    // read caseResponse.formattedCreatedDate
                    caseResponseFormattedCreatedDate = caseResponse.getFormattedCreatedDate();
                    // read caseResponse.hasScheduleTime
                    caseResponseHasScheduleTime = caseResponse.hasScheduleTime();
                    // read caseResponse.formattedScheduleTime
                    caseResponseFormattedScheduleTime = caseResponse.getFormattedScheduleTime();
                }


            if ((dirtyFlags & 0x3L) != 0) {
                if(caseResponseHasScheduleTime) {
                        dirtyFlags |= 0x8L;
                } else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read caseResponse.hasScheduleTime ? View.VISIBLE : View.GONE
                caseResponseHasScheduleTimeViewVISIBLEViewGONE = caseResponseHasScheduleTime ? View.VISIBLE : View.GONE;
            // badge text formatted from a title string resource and the ETA
            badgeEtaText = this.badgeEta.getResources().getString(2131820756, badgeEta.getResources().getString(2131821092), caseResponseFormattedEtaDatetime);
        }

        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.badgeEta, badgeEtaText);
            // GONE takes the row out of the layout entirely, rather than leaving an empty gap as
            // INVISIBLE would.
            this.rowScheduledTime.setVisibility(caseResponseHasScheduleTimeViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.tvCaseCategoryValue, caseResponseCaseCategory);
            TextViewBindingAdapter.setText(this.tvScheduledTimeValue, caseResponseFormattedScheduleTime);
            TextViewBindingAdapter.setText(this.txtExternalCaseNo, caseResponseExternalCaseNumber2);
            TextViewBindingAdapter.setText(this.txtFault, caseResponseServiceName);
            TextViewBindingAdapter.setText(this.txtTime, caseResponseFormattedCreatedDate);
        }
    }
}
