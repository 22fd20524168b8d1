/*
 * Serializable record of one transcript segment: millisecond start and end, optional speaker,
 * text, confidence and language.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

/**
 * Both speaker fields are nullable, so a segment may have no known speaker.
 */
@Serializable
data class TranscriptSegmentUi(
    val id: String,
    val startMs: Long,
    val endMs: Long,
    val speakerId: String?,
    val speakerName: String?,
    val text: String,
    val confidence: Float,
    val language: String,
)
