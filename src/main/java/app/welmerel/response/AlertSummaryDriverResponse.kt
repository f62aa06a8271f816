/*
 * Driver alert summary holding two alert lists of case responses and a total count.
 */
package app.welmerel.response

import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse
import com.google.gson.annotations.SerializedName

/**
 * All defaults let missing keys yield empty lists and zero.
 */
data class AlertSummaryDriverResponse(
    @SerializedName("highDelayAlert")
    val highDelayAlert: List<CaseResponse> = arrayListOf(),
    @SerializedName("technicianNoMoveAlert")
    val technicianNoMoveAlert: List<CaseResponse> = arrayListOf(),
    @SerializedName("totalAlert")
    val totalAlert: Int = 0
)
