/*
 * Holds one user's linked device as an immutable serializable value, with its public keys, link
 * and activity times, status and permissions.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both Instant fields are encoded as ISO-8601 strings, and the three trailing fields default to
 * empty, so input without them still decodes.
 */
@Serializable
data class Device(
    val deviceId: DeviceId,
    val userId: UserId,
    val platform: Platform,
    val deviceName: String,
    val identityKeyPublic: String,
    val signedPreKeyPublic: String,
    val preKeyBundle: String,
    @Serializable(with = InstantIso8601Serializer::class)
    val linkedAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val lastActiveAt: Instant,
    val status: DeviceStatus,
    val permissions: DevicePermissions,
    // Identifying fields that erasePrivateData blanks on the surviving local entry.
    val icloudAccountHash: String = "",
    val pushToken: String = "",
    val auditHeadHash: String = "",
)
