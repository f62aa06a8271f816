/*
 * Holds the views of the item_category layout (two image views and two text labels) together with
 * the CaseCategory they show, and leaves the binding of that category to a subclass through
 * setCaseCategory. The static inflate methods create the layout through the data binding runtime
 * and return the result typed as this class.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.CaseCategory;

public abstract class CaseCategoryBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView caseCatArrow;
    @NonNull
    public final AppCompatImageView icAlertCase;
    /**
     * Protected and not final, so only subclasses assign it; it stays null until that happens.
     */
    protected CaseCategory caseCategory;
    @NonNull
    public final AppCompatTextView name;
    @NonNull
    public final AppCompatTextView txtBadge;

    protected CaseCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView caseCatArrow, AppCompatImageView icAlertCase, AppCompatTextView name
            , AppCompatTextView txtBadge) {
        // The local field count passed up is the number of observable fields the concrete subclass
        // tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.caseCatArrow = caseCatArrow;
        this.icAlertCase = icAlertCase;
        this.name = name;
        this.txtBadge = txtBadge;
    }

    public abstract void setCaseCategory(@Nullable CaseCategory caseCategory);

    /**
     * Passes the default DataBindingComponent from DataBindingUtil, so callers do not need to
     * supply a component of their own.
     */
    @NonNull
    public static CaseCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CaseCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot
            , @Nullable Object component) {
        // The cast fails if the binding created for item_category is not a
        // CaseCategoryBinding. When attachToRoot is false, the view is not added to root.
        return ((CaseCategoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_category
                , root, attachToRoot, component));
    }

}
