/*
 * Lets a host receive the alert total whenever the summary list reloads.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

interface AlertCountListener {
    fun onCountChanged(count: Int)
}
