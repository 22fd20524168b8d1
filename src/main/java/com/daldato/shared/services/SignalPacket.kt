/*
 * Holds one call-signalling message between devices: call parties, sender and recipient, action,
 * sequence number, and creation and expiry times.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, purpose, room and video have defaults, so incoming data may omit
 * them.
 */
@Serializable
data class SignalPacket(
    val purpose: String = "saatva-call-signalling-v1",
    val id: String,
    val callId: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val caller: DeviceId,
    val callee: DeviceId,
    val action: SignalAction,
    val sequence: Long,
    val createdAt: Long,
    val expiresAt: Long,
    val room: String? = null,
    val video: Boolean = false
)
