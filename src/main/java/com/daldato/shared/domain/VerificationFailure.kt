/*
 * Turns a thrown error into one of a fixed set of verification failure kinds. The enum names the
 * kinds and verificationFailure chooses one from the error's type and reason. Reasons that are not
 * matched, and error types that are not matched, all become SERVICE_UNAVAILABLE.
 */
package com.daldato.shared.domain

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

/**
 * For a CommunicationsException, the outcome depends only on its reason, not on its message or
 * cause.
 */
fun verificationFailure(error: Throwable): VerificationFailure = when (error) {
    is CommunicationsException -> when (error.reason) {
        CommunicationsFailure.INVALID_INPUT -> VerificationFailure.INVALID_DESTINATION
        // Three separate reasons all become INVALID_CODE, so callers cannot tell a wrong OTP from
        // a rejected challenge or failed authentication.
        CommunicationsFailure.OTP_INVALID,
        CommunicationsFailure.CHALLENGE_INVALID,
        CommunicationsFailure.AUTHENTICATION_FAILED -> VerificationFailure.INVALID_CODE
        CommunicationsFailure.CHALLENGE_EXPIRED -> VerificationFailure.EXPIRED_CODE
        CommunicationsFailure.TOO_MANY_ATTEMPTS -> VerificationFailure.TOO_MANY_ATTEMPTS
        CommunicationsFailure.RATE_LIMITED -> VerificationFailure.RATE_LIMITED
        CommunicationsFailure.RESEND_COOLDOWN -> VerificationFailure.RESEND_COOLDOWN
        CommunicationsFailure.NETWORK_FAILURE -> VerificationFailure.NETWORK
        CommunicationsFailure.CONFIGURATION_UNAVAILABLE -> VerificationFailure.CONFIGURATION_UNAVAILABLE
        else -> VerificationFailure.SERVICE_UNAVAILABLE
    }
    is OnboardingException -> if (error.reason == OnboardingFailure.INVALID_INPUT) VerificationFailure.INVALID_DESTINATION else VerificationFailure.SERVICE_UNAVAILABLE
    else -> VerificationFailure.SERVICE_UNAVAILABLE
}
