/*
 * Holds the main screen's views as final public fields set once in the constructor: an included
 * tabbed app bar binding, the coordinator layout that holds the content, and a view pager.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

public abstract class AbstractMainBinding extends ViewDataBinding {

    // views
    public final TabbedAppBarBinding actionbar;
    public final CoordinatorLayout mainContent;
    public final ViewPager viewPager;

    /**
     * _localFieldCount goes straight to ViewDataBinding, which sizes its observed-field table from
     * it; MainWithTabsBinding passes 1 for the app bar.
     */
    protected AbstractMainBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TabbedAppBarBinding actionbar
            , CoordinatorLayout mainContent
            , ViewPager viewPager
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionbar = actionbar;
        this.mainContent = mainContent;
        this.viewPager = viewPager;
    }
}
