package com.daldato.ui.viewmodel

import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.UserId
import com.daldato.ui.calls.CallMode
import kotlinx.datetime.Instant

/** Row in the calls log list. */
data class CallLogItemUi(
    val callId: CallId,
    val title: String,
    val isVideo: Boolean,
    val isGroup: Boolean,
    val direction: CallDirection,
    val missed: Boolean,
    val startedAt: Instant,
    val durationMs: Long?,
    val hasRecording: Boolean,
    val hasTranscript: Boolean,
    val hasSummary: Boolean,
    /** Which product the call came from; defaults by the video flag. */
    val mode: CallMode =
        if (isVideo) CallMode.SAATVA_VIDEO else CallMode.SAATVA_AUDIO,
    /** Call participant list; empty by default. */
    val participantUserIds: List<UserId> = emptyList(),
)
