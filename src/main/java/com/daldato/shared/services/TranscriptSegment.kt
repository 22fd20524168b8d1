package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/** One utterance: who said it, when (millis), what, and the language. */
@Serializable
data class TranscriptSegment(
    val speaker: DeviceId,
    val startMillis: Long,
    val endMillis: Long,
    val language: String,
    val text: String,
)
