package com.daldato.ui.onboarding

/** Typed, user-safe verification failure. Never carries raw provider/SDK text. */
enum class VerificationError {
    /**
     * Coarser than VerificationFailure: resend cooldowns also arrive as RATE_LIMITED.
     */
    INVALID_DESTINATION, INVALID_CODE, EXPIRED_CODE, TOO_MANY_ATTEMPTS, RATE_LIMITED, NETWORK, SERVICE_UNAVAILABLE
}
