package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * A conversation — its participant list, settings and the
 * summary fields shown for it on the list screen.
 */
@Serializable
data class Conversation(
    val conversationId: ConversationId,
    val type: ConversationType,
    val title: String?,
    val avatarUri: String?,
    @Serializable(with = InstantIso8601Serializer::class) val createdAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class) val updatedAt: Instant,
    val createdBy: DeviceId,
    val participants: List<Participant>,
    val settings: ConversationSettings,
    val lastMessageId: MessageId?,
    val unreadCount: Int,
    val pinned: Boolean,
    val archived: Boolean,
    val draft: String?,
)
