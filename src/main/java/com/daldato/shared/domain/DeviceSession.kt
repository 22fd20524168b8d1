/*
 * Holds a serializable session binding a user and device to an identity public key, OTP
 * verification and expiry times, and optional contact and consent data.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Defaulted fields let encoded sessions that lack them still decode.
 */
@Serializable
class DeviceSession(
    val userId: UserId,
    val deviceId: DeviceId,
    val identityPublicKey: ByteArray,
    val otpVerifiedAt: Long,
    val expiresAt: Long,
    val manageDevices: Boolean,
    val contacts: AccountContactVerification = AccountContactVerification(),
    val verifiedMobileLookup: String? = null,
    val registeredAt: Long? = null,
    val development: Boolean = false,
    val verifiedEmail: String? = null,
    val emailSource: String? = null,
    val consent: ServerConsent? = null
) {
    /** Never print session material. */
    override fun toString(): String = "DeviceSession(redacted)"
}
