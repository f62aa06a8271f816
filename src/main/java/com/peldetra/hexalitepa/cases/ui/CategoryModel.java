/*
 * A mutable bean describing one photo category: the resource names used as its texts, its limits
 * and ordering, the images in it and an optional welmerel action. CategoryAdapter resolves its
 * names and images when binding a row, and CategoryDiffCallback compares its id and image list.
 */
package com.peldetra.hexalitepa.cases.ui;

import com.peldetra.hexalitepa.data.fitwidget.InputEvents;

import java.util.List;

public class CategoryModel {

    /**
     * Identity for diffing: two models with the same id count as the same row.
     */
    private int categoryId;
    /**
     * A string resource name, not display text. It must name an existing resource, or binding
     * throws Resources.NotFoundException.
     */
    private String categoryName;
    /**
     * A string resource name; null or empty hides the subtitle view.
     */
    private String subTitle;
    /**
     * A string resource name; null or empty hides the description view.
     */
    private String description;
    /**
     * Becomes the row's nested grid, and null clears it. The diff callback compares it by size and
     * then element by element.
     */
    private List<ImageModel> listImages;
    private boolean isRequired;
    private int min;
    private int max;
    private int orderIndex;
    private boolean isUploaded = false;
    private InputEvents action;
    private String imageDocTypeName;
    /**
     * Null hides the row's whole welmerel block.
     */
    private WelmerelModel welmerel;
    private String thumbnailOptionalDrawable;

//    Getters
    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ImageModel> getListImages() {
        return listImages;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public InputEvents getAction() {
        return action;
    }

    public String getImageDocTypeName() {
        return imageDocTypeName;
    }

    public WelmerelModel getWelmerel() {
        return welmerel;
    }

    public String getThumbnailOptionalDrawable() {
        return thumbnailOptionalDrawable;
    }

    //    Setters

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setListImages(List<ImageModel> listImages) {
        this.listImages = listImages;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setAction(InputEvents action) {
        this.action = action;
    }

    public void setImageDocTypeName(String imageDocTypeName) {
        this.imageDocTypeName = imageDocTypeName;
    }

    public void setWelmerel(WelmerelModel welmerel) {
        this.welmerel = welmerel;
    }

    public void setThumbnailOptionalDrawable(String thumbnailOptionalDrawable) {
        this.thumbnailOptionalDrawable = thumbnailOptionalDrawable;
    }

}
