/*
 * Displays a CaseToDispatchViewModel and keeps the display current. setViewModel registers the
 * view model as observed field 0, so a property-change notification from it comes back through
 * onFieldChange and onViewModelChanged, sets dirty bit 0x1 and leads to a rebind. executeBindings
 * then reads nine values from the view model, writes eight of them as text, and shows one row only
 * when towing is true. Dirty bits live in mDirtyFlags under synchronized(this): 0x1 stands for the
 * view model and 0x4 for a full invalidation, and the mask 0x5 checks both. A separate View
 * variable is only stored and plays no part in binding.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;

public class CaseToDispatchBinding2 extends CaseToDispatchBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids matched during mapBindings; the values 10 to 16 are the slots those views
     * take in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296833, 10);
        sViewsWithIds.put(2131296829, 11);
        sViewsWithIds.put(2131296835, 12);
        sViewsWithIds.put(2131296834, 13);
        sViewsWithIds.put(2131296821, 14);
        sViewsWithIds.put(2131296831, 15);
        sViewsWithIds.put(2131296823, 16);
    }

    /**
     * Slots 0, 1 and 7 are kept privately: slot 1 receives the external case number, and slot 7 is
     * shown or hidden according to towing.
     */
    private final LinearLayout mboundView0;

    private final AppCompatTextView mboundView1;

    private final LinearLayout mboundView7;


    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x4.
     */
    private long mDirtyFlags = -1L;

    public CaseToDispatchBinding2(DataBindingComponent bindingComponent, @NonNull View root) {
        // Seventeen slots: 0 is the root, 1 to 9 are located without an id entry and are either
        // written or cleared of their tags, and 10 to 16 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private CaseToDispatchBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observed slot that setViewModel fills
        // through updateRegistration(0, ...).
        super(bindingComponent, root, 1
                , (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[11]
                , (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[13]
                , (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[8]
                , (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[4]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.tvServiceType.setTag(null);
        this.txtBreakdown.setTag(null);
        this.txtComment.setTag(null);
        this.txtFault.setTag(null);
        this.txtRepairShop.setTag(null);
        this.txtStatus.setTag(null);
        this.txtTime.setTag(null);
        setRootTag(root);
        invalidateAll();

    }

    /**
     * Only a notification for all properties (field id 0) marks the binding dirty. A notification
     * naming one property returns false and leaves the views unchanged until a later full change,
     * setViewModel or invalidateAll. Returning true lets the base class schedule the rebind.
     */
    private boolean onViewModelChanged(CaseToDispatchViewModel ViewModel, int fieldId) {
        // field id 0 stands for a change of any property
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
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
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local field 0 is the view model registered in setViewModel; any other slot returns
            // false.
            case 0 :
                return onViewModelChanged((CaseToDispatchViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 12 and 11 are routed to the two setters; any other id returns false, so the caller
        // knows the value was not taken.
        if (12 == variableId) {
            setViewModel((CaseToDispatchViewModel) variable);
        }
        else if (11 == variableId) {
            setView((View) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the reference: no dirty bit is set, no rebind is requested, and executeBindings
     * never reads this value.
     */
    public void setView(@Nullable View View) {
        this.mRootView = View;
    }

    public void setViewModel(@Nullable CaseToDispatchViewModel ViewModel) {
        // Registering first replaces whatever object was observed in slot 0, so the new view model
        // is watched before the rebind is requested; a null view model simply leaves slot 0
        // unobserved.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a change notified during the pass sets 0x1
            // again and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        CaseToDispatchViewModel ViewModel = mViewModel;
        int ViewModelTowingViewVISIBLEViewGONE = 0;
        String ViewModelComment = null;
        String ViewModelDisplayTitle = null;
        String ViewModelExternalCaseNumber = null;
        String ViewModelRepairShopAddress = null;
        String ViewModelBreakdownLocationAddress = null;
        String ViewModelServiceName = null;
        boolean ViewModelTowing = false;
        String ViewModelFaultTypeName = null;
        String ViewModelFormattedTime = null;

        // For example, a full-change notification sets 0x1, and 0x1 & 0x5 is 1, so every view is
        // rewritten; the constructor's 0x4 also passes the mask, which gives a first pass even
        // before any view model is set.
        if ((dirtyFlags & 0x5L) != 0) {

                // With a null view model all strings stay null and towing stays false, so the
                // texts are cleared and the towing row ends up GONE.
                if (ViewModel != null) {
                    // read ViewModel.comment
                    ViewModelComment = ViewModel.getComment();
                    // read ViewModel.faultTypeName
                    ViewModelFaultTypeName = ViewModel.getFaultTypeName();
                    // read ViewModel.serviceName
                    ViewModelServiceName = ViewModel.getServiceName();
                    // read ViewModel.displayTitle
                    ViewModelDisplayTitle = ViewModel.getDisplayTitle();
                    // read ViewModel.towing
                    ViewModelTowing = ViewModel.isTowing();
                    // read ViewModel.breakdownLocationAddress
                    ViewModelBreakdownLocationAddress = ViewModel.getBreakdownLocationAddress();
                    // read ViewModel.repairShopAddress
                    ViewModelRepairShopAddress = ViewModel.getRepairShopAddress();
                    // read ViewModel.externalCaseNumber
                    ViewModelExternalCaseNumber = ViewModel.getExternalCaseNumber();
                    // read ViewModel.formattedTime
                    ViewModelFormattedTime = ViewModel.getFormattedTime();
                }


            if ((dirtyFlags & 0x5L) != 0) {
                if(ViewModelTowing) {
                        dirtyFlags |= 0x10L;
                } else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read ViewModel.towing ? View.VISIBLE : View.GONE
                ViewModelTowingViewVISIBLEViewGONE = ViewModelTowing ? View.VISIBLE : View.GONE;
        }

        // The eight texts and the row visibility are always written together in one pass.
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, ViewModelExternalCaseNumber);
            this.mboundView7.setVisibility(ViewModelTowingViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.tvServiceType, ViewModelDisplayTitle);
            TextViewBindingAdapter.setText(this.txtBreakdown, ViewModelBreakdownLocationAddress);
            TextViewBindingAdapter.setText(this.txtComment, ViewModelComment);
            TextViewBindingAdapter.setText(this.txtFault, ViewModelFaultTypeName);
            TextViewBindingAdapter.setText(this.txtRepairShop, ViewModelRepairShopAddress);
            TextViewBindingAdapter.setText(this.txtStatus, ViewModelServiceName);
            TextViewBindingAdapter.setText(this.txtTime, ViewModelFormattedTime);
        }
    }
}
