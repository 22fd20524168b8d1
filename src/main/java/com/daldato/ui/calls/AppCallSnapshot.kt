package com.daldato.ui.calls

import com.daldato.shared.domain.UserId

/** Everything the in-call screen renders. */
data class AppCallSnapshot(
    val room: String,
    val peer: UserId,
    val video: Boolean,
    val outgoing: Boolean,
    val stage: AppCallStage,
    val startedAt: Long,
    val connectedAt: Long?,
    val outcome: AppCallOutcome?,
    val muted: Boolean,
    val cameraOn: Boolean,
    /** Live captions state. */
    val transcript: AppTranscript = AppTranscript.OFF,
    val lines: List<AppTranscriptLine> = emptyList(),
    /** When the call ended, or null while it is still running. */
    val endedAt: Long? = null,
)
