/*
 * Serializable record of one participant: a user, the user's devices, a role, join time and
 * inviting device.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * joinedAt is written as an ISO-8601 string; invitedBy may be null.
 */
@Serializable
data class Participant(
    val userId: UserId,
    val deviceIds: List<DeviceId>,
    val role: ParticipantRole,
    @Serializable(with = InstantIso8601Serializer::class) val joinedAt: Instant,
    val invitedBy: DeviceId?,
)
