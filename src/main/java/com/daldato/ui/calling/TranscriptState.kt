package com.daldato.ui.calling

import kotlinx.serialization.Serializable

/**
 * Live-transcript state.
 */
@Serializable
sealed interface TranscriptState {
    /** No transcript session. */
    data class Inactive(val placeholder: Boolean = true) : TranscriptState

    /** Transcript consent is requested; [askedByPeer] tells whether the peer asked. */
    data class Consent(val askedByPeer: Boolean) : TranscriptState

    /** Session active; segments stream in. */
    data class Active(val segments: List<TranscriptSegmentUi>, val isLive: Boolean) : TranscriptState

    /** Session is starting up. */
    data class Loading(val placeholder: Boolean = true) : TranscriptState

    /** Failed; surface [reason]. */
    data class Failed(val reason: String) : TranscriptState
}
