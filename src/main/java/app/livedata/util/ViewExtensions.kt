/*
 * Sets a SafeClickListener with its default interval as the view's click listener.
 */
package app.livedata.util

import android.view.View

fun View.setSafeClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener {
        onSafeClick(it)
    }
    setOnClickListener(safeClickListener)
}
