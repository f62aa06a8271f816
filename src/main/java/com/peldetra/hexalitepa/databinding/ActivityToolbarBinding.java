/*
 * Holds typed references to a toolbar layout's views: a custom container, a frame container, a
 * recording icon, the toolbar and its title. A subclass locates these views and passes them in. No
 * variables or binding logic are declared here; subclasses supply both.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityToolbarBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout absCustomContainer;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final AppCompatImageView imgRecordingIcon;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppCompatTextView toolbarTitle;

    protected ActivityToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout absCustomContainer, FrameLayout frameContainer,
            AppCompatImageView imgRecordingIcon, Toolbar toolbar,
            AppCompatTextView toolbarTitle) {
        // The fields are final and assigned once, after the superclass is built, so a subclass
        // must resolve every view before calling this constructor.
        super(_bindingComponent, _root, _localFieldCount);
        this.absCustomContainer = absCustomContainer;
        this.frameContainer = frameContainer;
        this.imgRecordingIcon = imgRecordingIcon;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }
}
