/*
 * Holds one conversation message as a serializable record, with its envelope bytes and its
 * delivery, edit, deletion, reaction and sync state.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The three timestamps use InstantIso8601Serializer, so they are written as ISO-8601 strings, and
 * reactions maps each string key to a list of DeviceIds.
 */
@Serializable
data class Message(
    val messageId: MessageId,
    val conversationId: ConversationId,
    val senderDeviceId: DeviceId,
    @Serializable(with = InstantIso8601Serializer::class) val sentAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class) val receivedAt: Instant,
    val envelope: ByteArray,
    val plaintextCache: PlaintextCache?,
    val type: MessageType,
    val status: MessageStatus,
    val replyTo: MessageId?,
    val editRevision: Int,
    val disappearingTimerSeconds: Int?,
    @Serializable(with = InstantIso8601Serializer::class) val deletedAt: Instant?,
    val deletedScope: DeleteScope?,
    val synced: Boolean,
    val reactions: Map<String, List<DeviceId>>,
    val metadata: MessageMetadata,
)
