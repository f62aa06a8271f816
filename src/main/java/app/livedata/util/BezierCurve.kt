/*
 * setPoints must fill all four points before arcLength runs, since reading an unset lateinit field
 * throws. arcLength samples positions through bezierCoordinate and sums the straight steps between
 * them.
 */
package app.livedata.util

import kotlin.math.sqrt

/**
 * Cubic Bezier curve through a start and an end point with two control points,
 * with an approximate arc length.
 */
class BezierCurve {

    lateinit var startPoint: TouchPoint
    lateinit var endPoint: TouchPoint

    lateinit var control1: TouchPoint
    lateinit var control2: TouchPoint

    fun setPoints(
        startPoint: TouchPoint,
        control1: TouchPoint,
        control2: TouchPoint,
        endPoint: TouchPoint
    ): BezierCurve {
        this.startPoint = startPoint
        this.control1 = control1
        this.control2 = control2
        this.endPoint = endPoint
        return this
    }

    /** Approximate arc length of the curve, summed over 10 straight segments. */
    fun arcLength(): Float {
        // Eleven samples at t = 0, 0.1, ..., 1 give ten chords; a chord is never longer than the
        // arc it spans, so the result never exceeds the true length.
        val samples = 10
        var length = 0f
        var prevX = 0.0
        var prevY = 0.0

        for (i in 0..samples) {
            val t = i.toFloat() / samples
            val x = bezierCoordinate(
                t,
                startPoint.x,
                control1.x,
                control2.x,
                endPoint.x
            )
            val y = bezierCoordinate(
                t,
                startPoint.y,
                control1.y,
                control2.y,
                endPoint.y
            )

            // The first sample only seeds prevX and prevY.
            if (i > 0) {
                val dx = x - prevX
                val dy = y - prevY
                length += sqrt((dx * dx) + (dy * dy)).toFloat()
            }

            prevX = x
            prevY = y
        }

        return length
    }

    private fun bezierCoordinate(
        t: Float,
        p0: Float,
        p1: Float,
        p2: Float,
        p3: Float
    ): Double {

        // Bernstein form: t = 0 yields p0, t = 1 yields p3, and t = 0.5 weights the four points
        // 0.125, 0.375, 0.375 and 0.125.
        val mt = 1.0 - t

        return (mt * mt * mt * p0) +
                (3 * mt * mt * t * p1) +
                (3 * mt * t * t * p2) +
                (t * t * t * p3)
    }
}
