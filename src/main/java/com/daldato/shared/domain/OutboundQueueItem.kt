/*
 * Serializable record of a queued outbound payload that tracks its attempt count and next retry
 * time; both timestamps serialize as ISO-8601 strings.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class OutboundQueueItem(
    val id: String,
    val payload: ByteArray,
    val attempts: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val nextRetryAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val createdAt: Instant
)
