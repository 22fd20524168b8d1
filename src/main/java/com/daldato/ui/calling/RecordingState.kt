package com.daldato.ui.calling

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Per-call recording state.
 */
@Serializable
sealed interface RecordingState {
    /** No recording is active. */
    data class Inactive(val placeholder: Boolean = true) : RecordingState

    /** Recording consent is pending. */
    data class ConsentPending(val placeholder: Boolean = true) : RecordingState

    /** Consent for recording is being requested. */
    data class RequestingConsent(val placeholder: Boolean = true) : RecordingState

    /** Recording is live since [startedAt]. */
    data class Active(val startedAt: Instant) : RecordingState

    /** Recording is being stopped. */
    data class Stopping(val placeholder: Boolean = true) : RecordingState

    /** Recording (or its consent flow) failed; surface [reason]. */
    data class Failed(val reason: String) : RecordingState
}
