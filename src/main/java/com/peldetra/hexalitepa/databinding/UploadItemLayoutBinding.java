/*
 * Shows a MediaItem's name in tvCategory and writes edits to that text back into the item, so the
 * binding works both ways. setViewModel registers the item as observed local field 0, stores it,
 * marks bit 0x1 and requests a rebind, and a change notification with field id 0 marks the same
 * bit. executeBindings copies the name into the text view when bit 0x1 or 0x2 is set, and attaches
 * tvCategoryTextWatcher only when bit 0x2 is set, which invalidateAll does. When the text changes,
 * the watcher calls setName on the current item if one is set.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;

public class UploadItemLayoutBinding extends UploadItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 2 and 3 come from ids; slot 1 is tvCategory, which receives bound text, and slot 0
        // is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imgUploadState, 2);
        sViewsWithIds.put(R.id.pgMediaUpload, 3);
    }

    // views
    private final LinearLayout mboundView0;

    private long mDirtyFlags = -1L;

    // listeners
    private InverseBindingListener tvCategoryTextWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the edited text back to viewModel.name
            String tvCategoryTextString = TextViewBindingAdapter.getTextString(UploadItemLayoutBinding.this.tvCategory);
            MediaItem viewModel = UploadItemLayoutBinding.this.viewModel;
            // True when an item is set; with no item, the edited text is discarded.
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);

            if (viewModelJavaLangObjectNull) {


                // If the item then reports a change with field id 0, onViewModelChanged marks bit
                // 0x1 and the next pass writes the name back into tvCategory.
                viewModel.setName(((java.lang.String) (tvCategoryTextString)));
            }
        }
    };

    public UploadItemLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private UploadItemLayoutBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // 1 reserves one observed field, used for viewModel at index 0.
        super(bindingComponent, root, 1
                , (AppCompatImageView) bindings[2]
                , (ProgressBar) bindings[3]
                , (AppCompatTextView) bindings[1]
        );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCategory.setTag(null);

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
            // 0x2 makes the next pass both set the text and attach the watcher.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onViewModelChanged((MediaItem) object, fieldId);
            }
        }
        return false;
    }
    /**
     * Only field id 0 counts; a notification for a single property returns false and schedules
     * nothing, so the row refreshes only when the item reports that all properties changed.
     */
    private boolean onViewModelChanged(MediaItem ViewModel, int fieldId) {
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
        // 12 is the variable id of viewModel
        if (12 == variableId) {
            setViewModel((MediaItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(MediaItem viewModel) {
        // updateRegistration stops observing the previous item and starts observing this one, or
        // just stops if the new item is null, and this happens before the field is replaced.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // 12 matches the variable id checked in setVariable.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and cleared under the lock, so a setter call made during binding
            // adds bits for another pass instead of being lost.
            mDirtyFlags = 0;
        }
        MediaItem viewModel = this.viewModel;
        String viewModelName = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item, the name stays null and the text view is cleared.
                if (viewModel != null) {
                    viewModelName = viewModel.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.tvCategory, viewModelName);
        }
        // Example: the constructor leaves the flags at 0x2, so the first pass sets both the text
        // and the watcher; a later setViewModel leaves only 0x1, so just the text is updated.
        if ((dirtyFlags & 0x2L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.tvCategory, null, null, null, tvCategoryTextWatcher);
        }
    }
}
