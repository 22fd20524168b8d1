package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Transcript fragment of a call, spanning [startMs] to [endMs].
 */
@Serializable
data class CallTranscriptSegment(
    val startMs: Long,
    val endMs: Long,
    val text: String,
    val language: String = "",
    val final: Boolean = true,
)
