package com.peldetra.hexalitepa.cases.ui;

import android.view.View;

import e.x.b.l;

/**
 * Ties one category row to one action name, so a click reports that action to the row.
 */
public final class WelmerelClickListener implements l {
    public final CategoryAdapter.CategoryViewHolder categoryHolder;
    public final String action;

    public WelmerelClickListener(CategoryAdapter.CategoryViewHolder holder, String str) {
        this.categoryHolder = holder;
        this.action = str;
    }

    @Override
    public final Object c(Object obj) {
        // The argument is cast to View, so any other argument type throws ClassCastException.
        categoryHolder.onActionClick(this.action, (View) obj);
        return null;
    }
}
