/*
 * Records one device's serializable sync snapshot for a conversation: a Merkle root, per-device
 * vector clock counters, last sync time and queued operations.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SyncState(
    val deviceId: DeviceId,
    val conversationId: ConversationId,
    val merkleRoot: ByteArray,
    val vectorClock: Map<DeviceId, Long>,
    val lastSyncedAt: Instant,
    val pendingOperations: List<SyncOperation>
)
