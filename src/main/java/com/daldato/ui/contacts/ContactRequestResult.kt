package com.daldato.ui.contacts

/**
 * Sealed, so an exhaustive when covers Done, NotFound and Unavailable.
 */
sealed interface ContactRequestResult {
    /** The request went through. */
    data object Done : ContactRequestResult

    /** No matching contact was found. */
    data object NotFound : ContactRequestResult

    /** The request could not be made, with the reason why. */
    data class Unavailable(val reason: String) : ContactRequestResult
}
