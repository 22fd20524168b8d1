/*
 * Turns CommunicationsFailure reasons into a closed set of UI errors, with one mapping for sending
 * a code and one for verifying it. Both mappers handle network, configuration, provider and
 * session reasons the same way, and a null or unlisted reason becomes UNEXPECTED.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.CommunicationsFailure

/** Closed UI-level failure mapping. */
enum class EmailAuthError {
    INVALID_EMAIL,
    INVALID_MOBILE,
    RATE_LIMITED,
    RESEND_COOLDOWN,
    CODE_EXPIRED,
    INVALID_CODE,
    ATTEMPTS_EXHAUSTED,
    PROVIDER_UNAVAILABLE,
    CONFIGURATION_UNAVAILABLE,
    NETWORK,
    SESSION_FAILURE,
    CLIENT_VALIDATION,
    UNEXPECTED;

    companion object {
        /** Maps closed protocol reasons for the send step. */
        fun forRequest(failure: CommunicationsFailure?): EmailAuthError = when (failure) {
            // On the send step a bad-input reason becomes INVALID_EMAIL, while forVerify maps the
            // same reason to CLIENT_VALIDATION.
            CommunicationsFailure.INVALID_INPUT -> INVALID_EMAIL
            CommunicationsFailure.RATE_LIMITED -> RATE_LIMITED
            CommunicationsFailure.RESEND_COOLDOWN -> RESEND_COOLDOWN
            CommunicationsFailure.NETWORK_FAILURE -> NETWORK
            CommunicationsFailure.CONFIGURATION_UNAVAILABLE -> CONFIGURATION_UNAVAILABLE
            CommunicationsFailure.IDENTITY_UNAVAILABLE -> PROVIDER_UNAVAILABLE
            // Three separate session-level reasons collapse into one SESSION_FAILURE, here and in
            // forVerify.
            CommunicationsFailure.AUTHENTICATION_FAILED,
            CommunicationsFailure.DEVICE_REVOKED,
            CommunicationsFailure.NOT_AUTHORIZED -> SESSION_FAILURE
            else -> UNEXPECTED
        }

        /** Maps closed protocol reasons for the verify step. */
        fun forVerify(failure: CommunicationsFailure?): EmailAuthError = when (failure) {
            // Code-specific reasons are matched only here; if forRequest received OTP_INVALID, it
            // would fall through to UNEXPECTED.
            CommunicationsFailure.OTP_INVALID -> INVALID_CODE
            // An expired challenge and an invalid challenge both show as CODE_EXPIRED, so the UI
            // cannot tell them apart.
            CommunicationsFailure.CHALLENGE_EXPIRED,
            CommunicationsFailure.CHALLENGE_INVALID -> CODE_EXPIRED
            CommunicationsFailure.TOO_MANY_ATTEMPTS -> ATTEMPTS_EXHAUSTED
            CommunicationsFailure.RATE_LIMITED -> RATE_LIMITED
            CommunicationsFailure.INVALID_INPUT -> CLIENT_VALIDATION
            CommunicationsFailure.NETWORK_FAILURE -> NETWORK
            CommunicationsFailure.CONFIGURATION_UNAVAILABLE -> CONFIGURATION_UNAVAILABLE
            CommunicationsFailure.IDENTITY_UNAVAILABLE -> PROVIDER_UNAVAILABLE
            CommunicationsFailure.AUTHENTICATION_FAILED,
            CommunicationsFailure.DEVICE_REVOKED,
            CommunicationsFailure.NOT_AUTHORIZED -> SESSION_FAILURE
            else -> UNEXPECTED
        }
    }
}
