/*
 * Models voice capture as a closed set of states: idle, recording with elapsed time and an
 * optional peak level, stopping, ready with the final duration, or failed with a reason.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure

sealed interface VoiceCaptureState {
    data object Idle : VoiceCaptureState
    data class Recording(val durationMillis: Long, val peak: Float? = null) : VoiceCaptureState
    data object Stopping : VoiceCaptureState
    data class Ready(val durationMillis: Long) : VoiceCaptureState
    data class Failed(val reason: CommunicationsFailure) : VoiceCaptureState
}
