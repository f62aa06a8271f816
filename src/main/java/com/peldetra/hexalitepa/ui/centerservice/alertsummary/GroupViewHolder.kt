/*
 * Holder for a group row's name, badge and arrow views, all null until set.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import android.widget.ImageView
import android.widget.TextView

class GroupViewHolder {
    var name: TextView? = null
    var badge: TextView? = null
    var arrowIcon: ImageView? = null
}
