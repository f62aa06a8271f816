/*
 * Holder for the text views of a full alert row, including driver name, status and fault, which
 * the compact row lacks; all start null.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import android.widget.TextView

class ItemViewHolder {
    var caseNumber: TextView? = null
    var serviceType: TextView? = null
    var time: TextView? = null
    var driverName: TextView? = null
    var status: TextView? = null
    var category: TextView? = null
    var eta: TextView? = null
    var fault: TextView? = null
}
