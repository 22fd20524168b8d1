package com.daldato.shared.domain

/**
 * Every error passed to verificationFailure lands in one of these.
 */
enum class VerificationFailure {
    INVALID_DESTINATION,
    INVALID_CODE,
    EXPIRED_CODE,
    TOO_MANY_ATTEMPTS,
    RATE_LIMITED,
    RESEND_COOLDOWN,
    NETWORK,
    SERVICE_UNAVAILABLE,
    CONFIGURATION_UNAVAILABLE,
}
