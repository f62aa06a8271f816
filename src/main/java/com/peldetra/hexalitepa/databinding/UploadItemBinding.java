/*
 * Declares an upload row's views (a state image, a progress bar and a category text) along with
 * the MediaItem it shows, which a subclass keeps in the protected viewModel field.
 */
package com.peldetra.hexalitepa.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem;

public abstract class UploadItemBinding extends ViewDataBinding {

    // views
    public final AppCompatImageView imgUploadState;
    public final ProgressBar pgMediaUpload;
    public final AppCompatTextView tvCategory;
    // variables
    protected MediaItem viewModel;

    protected UploadItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView imgUploadState
            , ProgressBar pgMediaUpload
            , AppCompatTextView tvCategory
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgUploadState = imgUploadState;
        this.pgMediaUpload = pgMediaUpload;
        this.tvCategory = tvCategory;
    }
    /**
     * UploadItemLayoutBinding stores the item in viewModel, observes it for change notifications
     * and schedules a rebind.
     */
    public abstract void setViewModel(MediaItem viewModel);
}
