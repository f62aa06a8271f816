/*
 * Abstract holder for the media upload screen. It keeps final references to the coordinator root,
 * the upload-later and upload-now buttons, the expandable list and the no-photo error text, all
 * set once in the constructor for subclasses to use.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;

public abstract class MediaUploadBinding extends androidx.databinding.ViewDataBinding {

    public final androidx.coordinatorlayout.widget.CoordinatorLayout activityMediaUpload;
    public final androidx.appcompat.widget.AppCompatButton btnUploadLater;
    public final androidx.appcompat.widget.AppCompatButton btnUploadNow;
    public final android.widget.ExpandableListView lvMediaUpload;
    public final android.widget.TextView mediaUploadScreenNoPhotoErr;

    protected MediaUploadBinding(Object _bindingComponent, View _root, int _localFieldCount
            , androidx.coordinatorlayout.widget.CoordinatorLayout activityMediaUpload
            , androidx.appcompat.widget.AppCompatButton btnUploadLater
            , androidx.appcompat.widget.AppCompatButton btnUploadNow
            , android.widget.ExpandableListView lvMediaUpload
            , android.widget.TextView mediaUploadScreenNoPhotoErr
    ) {
        // The local field count is passed through unchanged, so each subclass decides how many
        // observables it tracks.
        super(_bindingComponent
                , _root
                , _localFieldCount);
        this.activityMediaUpload = activityMediaUpload;
        this.btnUploadLater = btnUploadLater;
        this.btnUploadNow = btnUploadNow;
        this.lvMediaUpload = lvMediaUpload;
        this.mediaUploadScreenNoPhotoErr = mediaUploadScreenNoPhotoErr;
    }

}
