/*
 * ImageAdapter uses this to pick one of four tile layouts for each image.
 */
package com.peldetra.hexalitepa.cases.ui;

public enum ImageViewType {
    IMAGE_SAMPLE,
    IMAGE_CAMERA_OPTIONAL,
    IMAGE_CAMERA_REQUIRED,
    IMAGE_SELECTED
}
