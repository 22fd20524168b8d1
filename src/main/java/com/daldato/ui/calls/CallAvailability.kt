package com.daldato.ui.calls

/** Whether a real launcher for a mode was found. [Unavailable] carries a
 *  human-readable explanation. */
sealed interface CallAvailability {
    data object Available : CallAvailability
    /**
     * The reason is meant for display, so nothing should branch on it.
     */
    data class Unavailable(val reason: String) : CallAvailability
}
