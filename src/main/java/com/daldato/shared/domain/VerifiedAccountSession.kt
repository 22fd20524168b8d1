/*
 * Holds an OTP-verified account session: user, device, identity key, verification and expiry
 * times, plus optional contact, registration and consent details.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

data class VerifiedAccountSession(
    val userId: UserId,
    val deviceId: DeviceId,
    val identityPublicKey: ByteArray,
    val otpVerifiedAt: Instant,
    val expiresAt: Instant,
    val contacts: AccountContactVerification = AccountContactVerification(),
    val verifiedMobileLookup: String? = null,
    val registeredAt: Instant? = null,
    val manageDevices: Boolean = false,
    val verifiedEmail: String? = null,
    val emailSource: String? = null,
    val consent: ServerConsent? = null,
) {
    /**
     * Hides every field from string output and logs.
     */
    override fun toString(): String = "VerifiedAccountSession(redacted)"
}
