package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** The speakers found in a diarization and the segments attributed to them. */
@Serializable
data class DiarizationResult(
    val speakers: List<String>,
    val segments: List<SpeakerSegment>,
)
