/*
 * Holds two control points that setControls assigns together, returning the same instance for
 * chaining.
 */
package app.livedata.util

class ControlPair {
    lateinit var firstControl: TouchPoint
    lateinit var secondControl: TouchPoint

    fun setControls(first: TouchPoint, second: TouchPoint): ControlPair {
        firstControl = first
        secondControl = second
        return this
    }
}
