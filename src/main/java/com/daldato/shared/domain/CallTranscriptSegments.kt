/*
 * Serializable wrapper for a transcript's segments, defaulting to an empty list.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class CallTranscriptSegments(
    val segments: List<CallTranscriptSegment> = emptyList(),
)
