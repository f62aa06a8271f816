/*
 * Abstract view holder for the home screen layout. It keeps final references to the bottom tab
 * container, the break switch and its label, the version text and the brand image, plus the
 * handler that subclasses use to wire click listeners.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.baseui.HomeContentFragment;

public abstract class HomeScreenBinding extends ViewDataBinding {

    public final LinearLayout bottomMenuTabContainer;
    public final Switch homeScreenBreakToggle;
    public final TextView homeScreenBreakToggleText;
    public final TextView homeScreenVersionText;
    public final androidx.appcompat.widget.AppCompatImageView imvHomeLogoBrand;
    /**
     * Stored by the subclass's setHandler; while it is null, the bound image views get null click
     * listeners on the next binding pass.
     */
    protected HomeContentFragment handler;

    protected HomeScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout bottomMenuTabContainer
            , Switch homeScreenBreakToggle
            , TextView homeScreenBreakToggleText
            , TextView homeScreenVersionText
            , androidx.appcompat.widget.AppCompatImageView imvHomeLogoBrand
    ) {
        super(_bindingComponent
                , _root
                , _localFieldCount);
        this.bottomMenuTabContainer = bottomMenuTabContainer;
        this.homeScreenBreakToggle = homeScreenBreakToggle;
        this.homeScreenBreakToggleText = homeScreenBreakToggleText;
        this.homeScreenVersionText = homeScreenVersionText;
        this.imvHomeLogoBrand = imvHomeLogoBrand;
    }
}
