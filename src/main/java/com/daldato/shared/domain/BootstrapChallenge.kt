package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Bootstrap challenge holding the nonce and the channel used to send the OTP.
 */
@Serializable
class BootstrapChallenge(
    /** challenge id */
    val id: String,
    /** where to send the OTP */
    val channel: OtpChannel,
    /** challenge nonce */
    val nonce: ByteArray,
    /** when the challenge expires */
    val expiresAt: Long,
    /** minimum wait before requesting an OTP resend */
    val resendAfter: Long,
) {
    /** redacted so the nonce is never logged */
    override fun toString(): String = "BootstrapChallenge(redacted)"
}
