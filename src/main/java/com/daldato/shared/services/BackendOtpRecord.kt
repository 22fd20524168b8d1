package com.daldato.shared.services

import com.daldato.shared.domain.OtpChannel
import kotlinx.serialization.Serializable

/**
 * One OTP record: the channel and destination the code was sent to, its expiry and resend times,
 * its MAC, and the verification state.
 */
@Serializable
data class BackendOtpRecord(
    val channel: OtpChannel,
    val destination: String,
    val expiresAt: Long,
    val resendAfter: Long,
    val mac: ByteArray,
    var attempts: Int = 0,
    var accepted: Boolean = false,
)
