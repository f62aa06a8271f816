package app.livedata.util

import kotlin.math.sqrt

/**
 * One sampled touch position of a signature stroke, with the time it was taken, so the speed of
 * the stroke between two points can be measured.
 */
class TouchPoint(val x: Float, val y: Float, val timestamp: Long = System.currentTimeMillis()) {

    fun distanceTo(other: TouchPoint): Float {
        val dx = x - other.x
        val dy = y - other.y
        return sqrt(dx * dx + dy * dy)
    }

    /** Pixels per millisecond from start to this point; 0 when no time has passed. */
    fun velocityFrom(start: TouchPoint): Float {
        val elapsed = timestamp - start.timestamp
        return if (elapsed > 0) distanceTo(start) / elapsed else 0f
    }
}
