package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/** Reference to a summary built from one or more sources. */
@Serializable
data class SummaryRef(
    val summaryId: String,
    val sourceIds: List<String>,
    val content: String,
    val confidence: Float,
    val modelVersion: String,
    val mode: CognitiveMode,
    val createdAt: Instant,
    val origin: ContentOriginType,
)
