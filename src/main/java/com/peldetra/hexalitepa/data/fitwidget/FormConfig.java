/*
 * Top-level form settings: Gson binds each field to the same-named JSON key, giving the category
 * list and two footer texts.
 */
package com.peldetra.hexalitepa.data.fitwidget;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FormConfig {

    @SerializedName("categories")
    public List<FormCategory> categories;

    @SerializedName("bottomTextDescription")
    public String bottomTextDescription;

    @SerializedName("buttonContinueText")
    public String buttonContinueText;
}
