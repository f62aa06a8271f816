/*
 * Plain holder for one form category: its texts, a sample image and placeholder, validation
 * limits, input event hooks and a nested model.
 */
package com.peldetra.hexalitepa.data.fitwidget;

import com.peldetra.hexalitepa.cases.ui.WelmerelModel;

public class FormCategory {

    public int categoryId;

    public String categoryName;

    public String description;

    public String subTitle;

    public WelmerelModel welmerel;

    public String imageDocTypeName;

    public SampleImage sampleImage;

    public String optionalPlaceHolderImage;

    public Validation validation;

    public InputEvents action;

}
