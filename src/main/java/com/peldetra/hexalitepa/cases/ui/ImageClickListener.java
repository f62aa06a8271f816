/*
 * Receives the photo screen's user events: welmerel actions, image deletion, preview by path, and
 * taps on camera or sample tiles.
 */
package com.peldetra.hexalitepa.cases.ui;

public interface ImageClickListener {
    void onActionSelected(String action);
    void onImageDeleted(ImageModel imageModel);
    void onImagePreviewRequested(String path);
    void onCameraImageSelected(ImageModel imageModel);
    void onSampleImageSelected(ImageModel imageModel);
}
