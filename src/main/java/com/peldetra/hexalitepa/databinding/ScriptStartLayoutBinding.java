/*
 * Builds a ScriptStartBinding from an inflated layout by mapping twelve view ids into numbered
 * slots and passing each slot, cast to its type, to the parent constructor. It has no variables
 * and observes no fields, so its rebinding cycle only sets and clears a dirty flag and never
 * writes to a view.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;

public class ScriptStartLayoutBinding extends ScriptStartBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 12 come from this table, and slot 0 is the root LinearLayout, giving the 13
        // slots requested from mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llSpeakingScript, 1);
        sViewsWithIds.put(R.id.tvTitleSpeakingScript, 2);
        sViewsWithIds.put(R.id.btnOpenSpeakingScript, 3);
        sViewsWithIds.put(R.id.viewSpeakingScriptContent, 4);
        sViewsWithIds.put(R.id.progress, 5);
        sViewsWithIds.put(R.id.tvSpeakingScriptContent, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
        sViewsWithIds.put(R.id.llStart, 8);
        sViewsWithIds.put(R.id.btnStart, 9);
        sViewsWithIds.put(R.id.llRefusal, 10);
        sViewsWithIds.put(R.id.btnRefuse, 11);
        sViewsWithIds.put(R.id.btnContinue, 12);
    }

    // views
    private final LinearLayout mboundView0;

    private long mDirtyFlags = -1L;

    public ScriptStartLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills an Object[13] by these slot numbers; an id missing from the layout
        // leaves its slot null, and the casts below pass that null on.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private ScriptStartLayoutBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The slots are taken out of sequence to follow the parent's alphabetical parameters: 12
        // (btnContinue), 3 (btnOpenSpeakingScript), then 11, 9, 10, 1, 8, 5, 6, 7, 2 and 4.
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[12]
                , (AppCompatImageButton) bindings[3]
                , (AppCompatButton) bindings[11]
                , (AppCompatButton) bindings[9]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[8]
                , (ProgressBar) bindings[5]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[2]
                , (ScrollView) bindings[4]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's tag is cleared before setRootTag attaches this binding to it.
        this.mboundView0.setTag(null);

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
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // With no variables, bit 0x1 only marks that a pass is due.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is answered true even though nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
