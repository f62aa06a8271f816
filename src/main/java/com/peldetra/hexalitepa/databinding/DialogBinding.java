/*
 * Holds a dialog layout's cancel button, retry button and title label as final fields assigned
 * once in the constructor; it declares no bound variables and no setters of its own.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class DialogBinding extends ViewDataBinding {
    public final AppCompatButton btnCancel;
    public final AppCompatButton btnRetry;
    public final AppCompatTextView tvTitle;

    protected DialogBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton btnCancel, AppCompatButton btnRetry, AppCompatTextView tvTitle) {
        // The local field count is passed up unchanged, as whatever number of observable fields
        // the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnRetry = btnRetry;
        this.tvTitle = tvTitle;
    }
}
