/*
 * Declares the views of the case-detail layout as public final fields that are set once in the
 * constructor: an app bar, a collapsing toolbar with its toolbar, a fragment container, two action
 * buttons, a navigation button and a linear layout. It also declares the activity variable that
 * subclasses bind. setActivity is abstract, so the subclass decides how a new activity reaches the
 * views; in CaseDetailBinding it drives the click listeners of the two buttons.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public abstract class CaseDetailBindingBase extends ViewDataBinding {
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final AppCompatButton btnDecline;
    @NonNull
    public final AppCompatButton btnUpdateStatus;
    @NonNull
    public final CollapsingToolbarLayout caseDetailCollapsingToolbar;
    @NonNull
    public final Toolbar caseDetailToolbar;
    @NonNull
    public final FrameLayout caseInfoFragment;
    @NonNull
    public final Button mapViewStartNavigation;
    @NonNull
    public final LinearLayout rootButtonBottom;
    /**
     * Starts null and is assigned by a subclass's setActivity; CaseDetailBinding builds click
     * listeners only while this field is non-null.
     */
    protected CaseInformationActivityNew activity;

    protected CaseDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , AppBarLayout appbar, AppCompatButton btnDecline, AppCompatButton btnUpdateStatus
            , CollapsingToolbarLayout caseDetailCollapsingToolbar
            , Toolbar caseDetailToolbar, FrameLayout caseInfoFragment, Button mapViewStartNavigation
            , LinearLayout rootButtonBottom) {
        // The local field count is the number of observable fields the subclass tracks;
        // CaseDetailBinding passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.appbar = appbar;
        this.btnDecline = btnDecline;
        this.btnUpdateStatus = btnUpdateStatus;
        this.caseDetailCollapsingToolbar = caseDetailCollapsingToolbar;
        this.caseDetailToolbar = caseDetailToolbar;
        this.caseInfoFragment = caseInfoFragment;
        this.mapViewStartNavigation = mapViewStartNavigation;
        this.rootButtonBottom = rootButtonBottom;
    }

    public abstract void setActivity(@Nullable CaseInformationActivityNew activity);
}
