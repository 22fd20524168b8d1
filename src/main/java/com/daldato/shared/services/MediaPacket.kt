package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Optional mid and index default to null, so packets omitting them still deserialize.
 */
@Serializable
internal data class MediaPacket(
    val purpose: String = "saatva-webrtc-v1",
    val id: String,
    val call: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val type: String,
    val payload: String,
    val mid: String? = null,
    val index: Int? = null,
    val expiresAt: Long,
)
