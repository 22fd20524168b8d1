package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

// A sync operation on a target and the devices that have acknowledged it
@Serializable
data class SyncOperation(
    val operationId: String,
    val type: SyncOpType,
    val targetId: String,
    val payload: ByteArray?,
    val timestamp: Instant,
    val acknowledgedBy: Set<DeviceId>
)
