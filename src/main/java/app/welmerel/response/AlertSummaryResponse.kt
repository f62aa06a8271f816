/*
 * Wraps the dispatcher and driver alert summaries; either one stays null when absent.
 */
package app.welmerel.response

import com.google.gson.annotations.SerializedName

data class AlertSummaryResponse(
    @SerializedName("dispatcher")
    var dispatcher: AlertSummaryDispatcherResponse? = null,
    @SerializedName("driver")
    var driver: AlertSummaryDriverResponse? = null,
)
