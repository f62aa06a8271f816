/*
 * Carries the delete and image views of one photo row plus the PhotoDocument shown in it;
 * PhotoItemBindingImpl sets the item and loads the image from it.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.data.PhotoDocument;

public abstract class PhotoItemBinding extends ViewDataBinding {
  public final ImageView buttonDelete;

  public final ImageView imageView;

  /**
   * Null until setItem runs; kept protected so the subclass can read it during binding.
   */
  protected PhotoDocument item;

  protected PhotoItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView buttonDelete, ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonDelete = buttonDelete;
    this.imageView = imageView;
  }
}
