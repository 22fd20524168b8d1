/*
 * Serializable record of one device's accept-or-decline answer to recording a call, with its
 * participants, expiry time and signature bytes, which default to empty.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class RecordingConsent(
    val purpose: String = "saatva-recording-consent-v1",
    val callId: String,
    val participants: Set<DeviceId>,
    val device: DeviceId,
    val accepted: Boolean,
    val expiresAt: Long,
    val signature: ByteArray = ByteArray(0),
)
