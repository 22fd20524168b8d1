package com.daldato.ui.onboarding

import kotlinx.datetime.Instant

/**
 * A verification sub-flow is exactly one of: typing a destination, sending the
 * code, awaiting/checking the code, or verified. Only `CodeSent` carries the
 * resend time and the last verify error.
 */
sealed interface VerificationState {
    /** Editing the destination; [error] after a failed send/verify. */
    data class EnterDestination(val error: VerificationError? = null) : VerificationState

    /** Code send in progress. */
    data object Sending : VerificationState

    /** Code sent; [masked] echo + resend [resendAt]; [verifying] mid-check;
     * [expiresAt] is optional. */
    data class CodeSent(
        val masked: String,
        val resendAt: Instant,
        val expiresAt: Instant?,
        val verifying: Boolean = false,
        val error: VerificationError? = null,
    ) : VerificationState

    /** Destination verified. */
    data object Verified : VerificationState
}
