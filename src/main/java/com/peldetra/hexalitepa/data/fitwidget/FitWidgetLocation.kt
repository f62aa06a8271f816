/*
 * Gson fills these three fields from the JSON keys fitOrderId, isRequired and placeHolderImage
 * named in SerializedName.
 */
package com.peldetra.hexalitepa.data.fitwidget

import com.google.gson.annotations.SerializedName

data class FitWidgetLocation(
    @SerializedName("fitOrderId")
    val fitOrderId: Int,
    @SerializedName("isRequired")
    val isRequired: Boolean,
    @SerializedName("placeHolderImage")
    val placeHolderImage: String
)
