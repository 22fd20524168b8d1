package com.daldato.ui.calling

import kotlinx.serialization.Serializable

/**
 * Live-transcript state.
 */
@Serializable
sealed interface TranscriptState {
    /** No transcript session. */
    @Serializable
    data class Inactive(val placeholder: Boolean = true) : TranscriptState

    /** Transcript consent is requested; [askedByPeer] tells whether the peer asked. */
    @Serializable
    data class Consent(val askedByPeer: Boolean) : TranscriptState

    /** Session active; segments stream in. */
    @Serializable
    data class Active(val segments: List<TranscriptSegmentUi>, val isLive: Boolean) : TranscriptState

    /** Session is starting up. */
    @Serializable
    data class Loading(val placeholder: Boolean = true) : TranscriptState

    /** Failed; surface [reason]. */
    @Serializable
    data class Failed(val reason: String) : TranscriptState
}
