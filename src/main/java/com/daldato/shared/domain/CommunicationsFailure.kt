/*
 * Constant names serve as CommunicationsException messages and, under kotlinx.serialization
 * defaults, as the encoded form, so renaming one breaks both.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Categories of Communications failure. */
@Serializable
enum class CommunicationsFailure {
    /**
     * Declaration order carries no meaning in the shown code.
     */
    INVALID_INPUT, IDENTITY_UNAVAILABLE, AUTHENTICATION_FAILED, DEVICE_REVOKED,
    CHALLENGE_INVALID, CHALLENGE_EXPIRED, RATE_LIMITED, CONSENT_REQUIRED,
    PARTICIPANT_LIMIT_REACHED, CALL_UNAVAILABLE, NOT_AUTHORIZED, STORAGE_FAILURE,
    MEDIA_UNAVAILABLE, MEDIA_PERMISSION_REQUIRED, TRANSFER_FAILED, TURN_UNAVAILABLE,
    CONFIGURATION_UNAVAILABLE, NETWORK_FAILURE, RESEND_COOLDOWN, TOO_MANY_ATTEMPTS,
    OTP_INVALID, MOBILE_IN_USE,
}
