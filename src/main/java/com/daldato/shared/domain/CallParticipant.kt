/*
 * Serializable value recording one user device's place in a call: its role, its media state, and
 * optional join and leave instants.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both instants are written as ISO-8601 text, and either may be null.
 */
@Serializable
data class CallParticipant(
    val userId: UserId,
    val deviceId: DeviceId,
    @Serializable(InstantIso8601Serializer::class) val joinedAt: Instant?,
    @Serializable(InstantIso8601Serializer::class) val leftAt: Instant?,
    val role: ParticipantRole,
    val mediaState: MediaState,
)
