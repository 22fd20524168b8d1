package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** A contiguous segment of a session associated with a single speaker. */
@Serializable
data class SpeakerSegment(
    val startMs: Long,
    val endMs: Long,
    val speakerId: String,
)
