/*
 * Records one user's acceptance or acknowledgement of a legal document, serializable for storage
 * or transfer.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Serializes acceptedAt as an ISO-8601 string, and applicationVersion may be null.
 */
@Serializable
data class LegalAcceptance(
    val consentId: String,
    val userId: UserId,
    val document: LegalDocument,
    val action: LegalAction,
    @Serializable(with = InstantIso8601Serializer::class)
    val acceptedAt: Instant,
    val applicationVersion: String?,
)
