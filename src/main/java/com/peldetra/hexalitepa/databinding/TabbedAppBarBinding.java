/*
 * Holds typed references to an app bar, its tab strip, the toolbar and its title, each set once
 * from views a subclass resolves. No variables or binding logic are declared here.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public abstract class TabbedAppBarBinding extends ViewDataBinding {

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final AppCompatTextView toolbarTitle;

    protected TabbedAppBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appbar, TabLayout tabs, Toolbar toolbar,
            AppCompatTextView toolbarTitle) {
        // The superclass is built first; the fields are final, so every view must be found before
        // this call.
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.tabs = tabs;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }
}
