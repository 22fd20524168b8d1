/*
 * Holds a serializable snapshot of one call's live state for the UI: toggle flags, recording and
 * transcript states, network quality, verification, feature support and participants.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so CallCapabilities() describes a call with no participants and no
 * supported features.
 */
@Serializable
data class CallCapabilities(
    val isMuted: Boolean = false,
    val isSpeakerOn: Boolean = false,
    val isVideoEnabled: Boolean = false,
    val isRecording: Boolean = false,
    val isTranscriptOpen: Boolean = false,
    val recordingState: RecordingState = RecordingState.Inactive(),
    val transcriptState: TranscriptState = TranscriptState.Inactive(),
    val networkQuality: NetworkQuality = NetworkQuality.UNKNOWN,
    val e2eeVerified: Boolean = false,
    val features: CallFeatureSupport = CallFeatureSupport(),
    val participants: List<CallParticipantUi> = emptyList(),
)
