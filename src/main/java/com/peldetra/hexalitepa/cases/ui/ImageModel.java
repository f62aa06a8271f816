/*
 * A mutable bean for one tile in a category's image grid. imageViewType decides the tile layout.
 * thumbnailDrawable is read either as a drawable resource name or as a file path, depending on
 * that type and on the fit-widget flag. The location, time, byte and sample fields are plain
 * stored values with no logic here.
 */
package com.peldetra.hexalitepa.cases.ui;

import java.util.List;

public class ImageModel {

    /**
     * Set at construction. It is combined with the position to name the tile's view id.
     */
    private int categoryId;
    private int fitOrderId;
    /**
     * For IMAGE_SELECTED it is a file path; for sample tiles and fit-widget required tiles it is a
     * drawable name. ImageDiffCallback needs it non-null.
     */
    private String thumbnailDrawable;
    private String thumbnailOptionalDrawable;
    private String placeHolderImage;
    /**
     * On a required tile, true makes thumbnailDrawable a drawable name, and false shows the
     * default camera icon.
     */
    private boolean isFitWidgetLocation;
    /**
     * Must be set before display; null throws in getItemViewType and in ImageDiffCallback.
     */
    private ImageViewType imageViewType;
    private double latitude;
    private double longitude;
    private String timeTaken;
    private boolean isRequired;
    /**
     * True hides the delete button on a selected tile.
     */
    private boolean isUploaded = false;
    /**
     * The getter returns this array itself, not a copy.
     */
    private byte[] imageByteArray;
    private List<String> sampleImageList;

    public ImageModel(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getFitOrderId() {
        return fitOrderId;
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public ImageViewType getImageViewType() {
        return imageViewType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceHolderImage() {
        return placeHolderImage;
    }

    public List<String> getSampleImageList() {
        return sampleImageList;
    }

    public String getThumbnailDrawable() {
        return thumbnailDrawable;
    }

    public String getThumbnailOptionalDrawable() {
        return thumbnailOptionalDrawable;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public boolean isFitWidgetLocation() {
        return isFitWidgetLocation;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setFitOrderId(int fitOrderId) {
        this.fitOrderId = fitOrderId;
    }

    public void setFitWidgetLocation(boolean fitWidgetLocation) {
        isFitWidgetLocation = fitWidgetLocation;
    }

    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }

    public void setImageViewType(ImageViewType imageViewType) {
        this.imageViewType = imageViewType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPlaceHolderImage(String placeHolderImage) {
        this.placeHolderImage = placeHolderImage;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public void setSampleImageList(List<String> sampleImageList) {
        this.sampleImageList = sampleImageList;
    }

    public void setThumbnailDrawable(String thumbnailDrawable) {
        this.thumbnailDrawable = thumbnailDrawable;
    }

    public void setThumbnailOptionalDrawable(String thumbnailOptionalDrawable) {
        this.thumbnailOptionalDrawable = thumbnailOptionalDrawable;
    }
}
