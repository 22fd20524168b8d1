/*
 * Holds a challenge's id, channel, expiry and earliest resend instant.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

data class OtpChallenge(
    val id: String,
    val channel: OtpChannel,
    val expiresAt: Instant,
    val resendAfter: Instant,
) {
    /**
     * Keeps every field out of string output.
     */
    override fun toString(): String = "OtpChallenge(redacted)"
}
