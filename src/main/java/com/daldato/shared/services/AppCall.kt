/*
 * Immutable snapshot of one call with a peer in a room, holding its phase, timing, media toggles
 * and transcript; optional fields default to null, off or empty.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

data class AppCall(
    val room: String,
    val peer: UserId,
    val video: Boolean,
    val outgoing: Boolean,
    val phase: AppCallPhase,
    val startedAt: Long,
    val connectedAt: Long? = null,
    val end: AppCallEnd? = null,
    val muted: Boolean = false,
    val cameraOn: Boolean = false,
    val transcript: TranscriptPhase = TranscriptPhase.OFF,
    val lines: List<TranscriptLine> = emptyList(),
    val endedAt: Long? = null,
)
