/*
 * Connects the decline and update-status buttons to an activity. setActivity stores the activity,
 * sets a dirty bit and requests a rebind; executeBindings then builds click listeners that forward
 * each click to the activity, or removes them when the activity is null. Two cached handler
 * objects are reused across passes, and only their activity reference is swapped. mDirtyFlags is
 * shared state guarded by synchronized(this): bit 0x1 records a new activity and bit 0x2 a full
 * invalidation, and executeBindings reads and clears both before touching any view.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;

/**
 * Binds CaseInformationActivityNew as the click target for the decline and update-status buttons.
 */
public class CaseDetailBinding extends CaseDetailBindingBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids matched during mapBindings; the values 3 to 8 are the slots those views
     * take in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 3);
        sViewsWithIds.put(R.id.case_detail_collapsing_toolbar, 4);
        sViewsWithIds.put(R.id.case_detail_toolbar, 5);
        sViewsWithIds.put(R.id.case_info_fragment, 6);
        sViewsWithIds.put(R.id.map_view_start_navigation, 7);
        sViewsWithIds.put(R.id.root_button_bottom, 8);
    }

    private final CoordinatorLayout mboundView0;
    private CaseDetailBinding.UpdateButtonHandler updateHandler;
    /**
     * Both handlers are created lazily on the first pass that has a non-null activity, and reused
     * afterwards.
     */
    private CaseDetailBinding.DeclineButtonHandler declineHandler;

    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x2.
     */
    private long mDirtyFlags = -1L;

    public CaseDetailBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: 0 is the root CoordinatorLayout, 1 and 2 are the two buttons located without
        // an id entry, and 3 to 8 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private CaseDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.google.android.material.appbar.AppBarLayout) bindings[3], (androidx.appcompat.widget.AppCompatButton) bindings[1], (androidx.appcompat.widget.AppCompatButton) bindings[2]
                , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[4], (androidx.appcompat.widget.Toolbar) bindings[5], (android.widget.FrameLayout) bindings[6]
                , (android.widget.Button) bindings[7], (android.widget.LinearLayout) bindings[8]
        );
        // Clears the tags that mapBindings read to locate these views.
        this.btnDecline.setTag(null);
        this.btnUpdateStatus.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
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
        // Id 4 is the only variable this binding accepts, and setActivity reports its change under
        // the same id; any other id returns false, so the caller knows the value was not taken.
        if (4 == variableId) {
            setActivity((CaseInformationActivityNew) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable CaseInformationActivityNew Activity) {
        // The field is written before the dirty bit is set and the rebind is requested, so the
        // pass that this request schedules reads the new activity.
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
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
        // Reading and clearing under the lock means a setActivity that arrives after this point
        // sets 0x1 again and gets its own pass, instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CaseInformationActivityNew Activity = this.activity;
        CaseDetailBinding.UpdateButtonHandler updateClickListener = null;
        CaseDetailBinding.DeclineButtonHandler declineClickListener = null;

        // The mask 0x3 covers both a new activity and a full invalidation. For example, right
        // after the constructor the flags are 0x2, and 0x2 & 0x3 is 2, so listeners are assigned
        // even if setActivity was never called; they are null in that case.
        if ((dirtyFlags & 0x3L) != 0) {

                if (Activity != null) {
                    // read activity::pressUpdateCaseButton
                    updateClickListener = (((updateHandler == null) ? (updateHandler = new CaseDetailBinding.UpdateButtonHandler()) : updateHandler).withValue(Activity));
                    // read activity::pressDeclineButton
                    declineClickListener = (((declineHandler == null) ? (declineHandler = new CaseDetailBinding.DeclineButtonHandler()) : declineHandler).withValue(Activity));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null activity both listeners are null here, which removes any earlier click
            // handling from the buttons.
            this.btnDecline.setOnClickListener(declineClickListener);
            this.btnUpdateStatus.setOnClickListener(updateClickListener);
        }
    }
    // Listener Stub Implementations
    public static class UpdateButtonHandler implements android.view.View.OnClickListener{
        private CaseInformationActivityNew value;
        /**
         * Returns null for a null activity, and otherwise this same cached instance, so the result
         * can go straight to setOnClickListener.
         */
        public UpdateButtonHandler withValue(CaseInformationActivityNew value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Relies on value being non-null; executeBindings attaches this handler only after
            // withValue was given a non-null activity.
            this.value.pressUpdateCaseButton(arg0); 
        }
    }
    public static class DeclineButtonHandler implements android.view.View.OnClickListener{
        private CaseInformationActivityNew value;
        public DeclineButtonHandler withValue(CaseInformationActivityNew value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Same rule as the update handler: it is attached only while a non-null activity is
            // stored.
            this.value.pressDeclineButton(arg0); 
        }
    }
}
