/*
 * Binds one PhotoDocument to a row by loading the image view from the item's filePath. setItem
 * stores the item, sets dirty bit 0x1 and requests a rebind. executeBindings takes and clears the
 * flags under the lock and, when bit 0x1 or 0x2 is set, passes filePath to
 * ImageViewBindingAdapter.setImageUri. The delete button and the LinearLayout root are mapped but
 * bound to no data.
 */
package com.peldetra.hexalitepa.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.PhotoDocument;

public class PhotoItemBindingImpl extends PhotoItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // Only buttonDelete needs an id entry; imageView sits in slot 1 and mapBindings finds it by
    // its view tag, which the constructor then clears.
    sViewsWithIds.put(R.id.buttonDelete, 2);
  }

  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1L;

  public PhotoItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Size 3 covers slot 0 for the root, slot 1 for imageView and slot 2 for buttonDelete.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x2 is the full-rebind bit and 0x1 is the item bit. executeBindings() checks both through
      // the 0x3 mask.
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Id 8 is the only id accepted, and it matches the id setItem passes to notifyPropertyChanged;
    // other ids return false.
    if (8 == variableId) {
      setItem((PhotoDocument) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(PhotoDocument Item) {
    this.item = Item;
    synchronized (this) {
      // Setting bit 0x1 makes the next executeBindings() load the image from the new item's
      // filePath.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Clearing inside the same lock as the read means a setItem call during the pass leaves new
      // bits for the next pass.
      mDirtyFlags = 0;
    }
    java.lang.String javaLangStringItemFilePath = null;
    com.peldetra.hexalitepa.data.PhotoDocument item = this.item;

    // 0x3 covers the item bit 0x1 and the rebind bit 0x2. Flags of 0x2 alone, as set by
    // invalidateAll(), still bind the image.
    if ((dirtyFlags & 0x3L) != 0) {
      // A null item leaves the path null, and setImageUri is still called with that null, so the
      // previous item's path is not reused.
      if (item != null) {
        javaLangStringItemFilePath = item.filePath;
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      ImageViewBindingAdapter.setImageUri(this.imageView, javaLangStringItemFilePath);
    }
  }

  private PhotoItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // bindings[2] goes to buttonDelete and bindings[1] to imageView, matching the superclass
    // parameter order.
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[2], (android.widget.ImageView) bindings[1]);
    this.imageView.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flags to 0x2 and schedules the first pass, which calls setImageUri even before any
    // item is set.
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }
}
