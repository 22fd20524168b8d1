package com.daldato.shared.services

import kotlinx.serialization.Serializable

/** Transcript made of its [segments]. */
@Serializable
data class Transcript(val segments: List<TranscriptSegment>)
