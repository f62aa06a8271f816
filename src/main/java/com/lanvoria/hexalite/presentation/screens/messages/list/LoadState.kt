package com.lanvoria.hexalite.presentation.screens.messages.list

/**
 * State of Messages API call
 */
sealed class LoadState {
    /**
     * A null state in the view model's triple means the last load succeeded. Only these two cases
     * mark an error.
     */
    object Failure : LoadState()
    object NotFound : LoadState()
}
