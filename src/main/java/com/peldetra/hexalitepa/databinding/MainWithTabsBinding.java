/*
 * Binds the main screen's coordinator layout, its view pager and an included tabbed app bar that
 * has its own nested binding. Field changes for local field 0 are routed to onActionbarChanged and
 * mark bit 0x1 dirty. invalidateAll, hasPendingBindings and executeBindings each also act on the
 * app bar binding, so the two rebind as one unit.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.peldetra.hexalitepa.R;

public class MainWithTabsBinding extends AbstractMainBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots: 0 is the root CoordinatorLayout, 1 is the included app bar, and 2 is the
        // view pager from the id table.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // Index 0 is the parent view that holds the include; the included binding is built into
        // slot 1 from R.layout.view_appbar_with_tabs.
        sIncludes.setIncludes(0, new String[]{"view_appbar_with_tabs"},
                new int[]{1},
                new int[]{R.layout.view_appbar_with_tabs});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewPager, 2);
    }

    private long mDirtyFlags = -1L;

    public MainWithTabsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private MainWithTabsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // 1 reserves one observed local field, which onFieldChange treats as the app bar.
        super(bindingComponent, root, 1
                , (TabbedAppBarBinding) bindings[1]
                , (CoordinatorLayout) bindings[0]
                , (ViewPager) bindings[2]
        );

        // setContainedBinding records this binding as the parent of the nested app bar binding.
        setContainedBinding(this.actionbar);
        this.mainContent.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as pending here, so anything waiting on this
        // binding also waits on the app bar.
        if (actionbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // The nested binding is invalidated too, so a full refresh covers both layouts.
        actionbar.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onActionbarChanged((TabbedAppBarBinding) object, fieldId);
            }
        }
        return false;
    }
    /**
     * Only field id 0 marks this binding dirty; a change to one named property returns false and
     * leaves the flags alone.
     */
    private boolean onActionbarChanged(TabbedAppBarBinding Actionbar, int fieldId) {
        switch (fieldId) {
            // 0 means all properties changed
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the nested binding's pending work in the same pass, after this binding's own flags
        // have been cleared.
        ViewDataBinding.executeBindingsOn(actionbar);
    }
}
