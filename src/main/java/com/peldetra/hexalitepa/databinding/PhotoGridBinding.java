/*
 * Keeps typed references to a photo grid screen's views: a continue button, three hint and message
 * text views, and a RecyclerView. The protected constructor stores each one in a final field, so
 * subclasses supply the views once and they are never reassigned.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PhotoGridBinding extends ViewDataBinding {
  public final AppCompatButton buttonContinue;

  public final TextView fragmentTileGridPhotoUploadHint1;

  public final TextView fragmentTileGridPhotoUploadHint2;

  public final TextView fragmentTileGridPhotoVcrfMsg;

  public final RecyclerView recyclerView;

  /**
   * Arguments map to fields by position, so swapping two TextView arguments would still compile
   * but attach the wrong views.
   */
  protected PhotoGridBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton buttonContinue, TextView fragmentTileGridPhotoUploadHint1,
      TextView fragmentTileGridPhotoUploadHint2, TextView fragmentTileGridPhotoVcrfMsg,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContinue = buttonContinue;
    this.fragmentTileGridPhotoUploadHint1 = fragmentTileGridPhotoUploadHint1;
    this.fragmentTileGridPhotoUploadHint2 = fragmentTileGridPhotoUploadHint2;
    this.fragmentTileGridPhotoVcrfMsg = fragmentTileGridPhotoVcrfMsg;
    this.recyclerView = recyclerView;
  }
}
