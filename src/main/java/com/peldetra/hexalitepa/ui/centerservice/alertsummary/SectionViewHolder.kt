/*
 * Holder for a section row's title and badge text views, null until set.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import android.widget.TextView

class SectionViewHolder {
    var title: TextView? = null
    var badge: TextView? = null
}
