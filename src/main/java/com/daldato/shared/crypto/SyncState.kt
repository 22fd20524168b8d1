package com.daldato.shared.crypto

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Per-replica Merkle/vector-clock state. The vector clock is a map from
 * replica id to a per-replica sequence number.
 */
@Serializable
data class SyncState(
    val deviceId: DeviceId,
    val conversationId: ConversationId,
    /** Merkle root for this replica's conversation. */
    val merkleRoot: ByteArray,
    val vectorClock: Map<DeviceId, Long>,
    @Serializable(InstantIso8601Serializer::class)
    val lastSyncedAt: Instant,
)
