/*
 * Serializable reference to a stored call recording, linking it to its call, participants, consent
 * proof and encrypted URI.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class RecordingRef(
    val recordingId: String,
    val callId: CallId,
    val consentProof: String,
    val encryptedUri: String,
    val durationMs: Long,
    val format: String,
    @Serializable(with = InstantIso8601Serializer::class)
    val createdAt: Instant,
    val participants: List<UserId>,
)
