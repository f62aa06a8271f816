/*
 * Holds the views of a toolbar layout that has a recording icon: an AppBarLayout, the Toolbar, its
 * title text view and an image view. Subclasses pass in views that are already found, and the
 * constructor only stores them after ViewDataBinding's own setup.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

public abstract class RecordingToolbarBinding extends ViewDataBinding {

    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final AppCompatImageView imgRecordingIcon;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final AppCompatTextView toolbarTitle;

    protected RecordingToolbarBinding(Object _bindingComponent, View root, int localFieldCount
            , AppBarLayout appbar
            , AppCompatImageView imgRecordingIcon
            , Toolbar toolbar
            , AppCompatTextView toolbarTitle
    ) {
        super(_bindingComponent, root, localFieldCount);
        this.appbar = appbar;
        this.imgRecordingIcon = imgRecordingIcon;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }
}
