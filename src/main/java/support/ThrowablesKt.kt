/*
 * Adds a suppressed exception but skips it when it is the same throwable.
 */
package support

import kotlin.addSuppressed as addSuppressedToThrowable

public fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        addSuppressedToThrowable(exception)
    }
}
