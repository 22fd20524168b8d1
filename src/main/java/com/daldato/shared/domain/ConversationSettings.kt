package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Per-conversation preferences; a new conversation starts with notifications on and no timer.
 */
@Serializable
data class ConversationSettings(
    val disappearingTimerSeconds: Int? = null,
    @Serializable(with = InstantIso8601Serializer::class) val muteUntil: Instant? = null,
    val notificationsEnabled: Boolean = true,
    val saveMediaToGallery: Boolean = false,
)
