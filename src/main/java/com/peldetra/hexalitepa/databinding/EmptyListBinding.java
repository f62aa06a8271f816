/*
 * Exposes the single ListView of a placeholder layout to a binding subclass, which supplies it
 * through the protected constructor; no variables or inflate helpers are declared.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class EmptyListBinding extends ViewDataBinding {
  @NonNull
  public final ListView empty;

  protected EmptyListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView empty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.empty = empty;
  }
}
