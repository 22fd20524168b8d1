package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** Capability-scoped consent with versioned policy. */
@Serializable
data class ConsentRecord(
    val consentId: String,
    val userId: UserId,
    val capability: String,
    val mode: CognitiveMode,
    val dataCategories: Set<String>,
    val grantedAt: Instant,
    val revokedAt: Instant?,
    val policyVersion: Int,
)
