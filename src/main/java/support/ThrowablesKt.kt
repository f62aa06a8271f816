package support

import support.platform.IMPLEMENTATIONS

public fun Throwable.addSuppressed(exception: Throwable) {
    // This skips self-suppression, because a throwable cannot suppress itself.
    if (this !== exception) {
        IMPLEMENTATIONS.addSuppressed(this, exception)
    }
}
