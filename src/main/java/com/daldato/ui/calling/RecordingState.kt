package com.daldato.ui.calling

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Per-call recording state.
 */
@Serializable
sealed interface RecordingState {
    /** No recording is active. */
    @Serializable
    data class Inactive(val placeholder: Boolean = true) : RecordingState

    /** Recording consent is pending. */
    @Serializable
    data class ConsentPending(val placeholder: Boolean = true) : RecordingState

    /** Consent for recording is being requested. */
    @Serializable
    data class RequestingConsent(val placeholder: Boolean = true) : RecordingState

    /** Recording is live since [startedAt]. */
    @Serializable
    data class Active(val startedAt: Instant) : RecordingState

    /** Recording is being stopped. */
    @Serializable
    data class Stopping(val placeholder: Boolean = true) : RecordingState

    /** Recording (or its consent flow) failed; surface [reason]. */
    @Serializable
    data class Failed(val reason: String) : RecordingState
}
