/*
 * A Kotlin function object used as the click handler of a category's welmerel button. Each
 * invocation passes its stored action and the clicked view to the holder's onActionClick and
 * returns null in place of Unit.
 */
package com.peldetra.hexalitepa.cases.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WelmerelClickListener implements Function1<View, Unit> {
    public final CategoryAdapter.CategoryViewHolder categoryHolder;
    public final String action;

    public WelmerelClickListener(CategoryAdapter.CategoryViewHolder holder, String str) {
        this.categoryHolder = holder;
        this.action = str;
    }

    @Override
    public final Unit invoke(View obj) {
        categoryHolder.onActionClick(this.action, obj);
        return null;
    }
}
