/*
 * Exposes the views of a photo-capture layout as public final fields assigned once in the
 * constructor: two asterisk labels, a sample-photo icon and its text, a category name label and a
 * RecyclerView. It declares no bound variables or setters.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PhotoCaptureBinding extends ViewDataBinding {
    @NonNull
    public final TextView photoCaptureScreenMandatoryAsterisk;
    @NonNull
    public final TextView photoCaptureScreenMandatoryAsterisk2;
    @NonNull
    public final ImageView photoCaptureScreenSamplePhotoIcon;
    @NonNull
    public final TextView photoCaptureScreenSamplePhotoText;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView textCategoryName;

    protected PhotoCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView photoCaptureScreenMandatoryAsterisk, TextView photoCaptureScreenMandatoryAsterisk2
            , ImageView photoCaptureScreenSamplePhotoIcon, TextView photoCaptureScreenSamplePhotoText
            , RecyclerView recyclerView, TextView textCategoryName) {
        // The root view and the local field count go to ViewDataBinding before any view is stored;
        // since every field is @NonNull, subclasses are expected to pass views that exist in the
        // layout.
        super(_bindingComponent, _root, _localFieldCount);
        this.photoCaptureScreenMandatoryAsterisk = photoCaptureScreenMandatoryAsterisk;
        this.photoCaptureScreenMandatoryAsterisk2 = photoCaptureScreenMandatoryAsterisk2;
        this.photoCaptureScreenSamplePhotoIcon = photoCaptureScreenSamplePhotoIcon;
        this.photoCaptureScreenSamplePhotoText = photoCaptureScreenSamplePhotoText;
        this.recyclerView = recyclerView;
        this.textCategoryName = textCategoryName;
    }
}
