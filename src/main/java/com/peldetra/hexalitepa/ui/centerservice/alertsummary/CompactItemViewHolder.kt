/*
 * Plain holder for the text views of a compact alert row; each starts null until assigned.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import android.widget.TextView

class CompactItemViewHolder {
    var caseNumber: TextView? = null
    var serviceType: TextView? = null
    var time: TextView? = null
    var category: TextView? = null
    var eta: TextView? = null
}
