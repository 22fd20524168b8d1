/*
 * Defines a closed set of call actions as a sealed interface, so a Kotlin `when` over CallAction
 * can be exhaustive without an else branch. Every action names its call through `callId`, and the
 * toggle-style actions also carry a Boolean. Data classes give value equality, so two actions with
 * identical fields compare equal.
 */
package com.daldato.ui.calling

 sealed interface CallAction {
    data class Accept(val callId: String) : CallAction
    data class Decline(val callId: String) : CallAction
    data class ToggleMute(val callId: String, val muted: Boolean) : CallAction
    data class ToggleVideo(val callId: String, val videoOn: Boolean) : CallAction
    data class ToggleSpeaker(val callId: String, val speakerOn: Boolean) : CallAction
    data class SetHold(val callId: String, val hold: Boolean) : CallAction
    data class ToggleRecording(val callId: String, val start: Boolean) : CallAction
    /**
     * Holds a single Char, and the type puts no limit on which character it may be.
     */
    data class SendTone(val callId: String, val tone: Char) : CallAction
    data class ToggleTranscript(val callId: String, val open: Boolean) : CallAction
    data class RequestRecordingConsent(val callId: String) : CallAction
    // Answers to a recording consent request for the given call.
    data class GrantRecordingConsent(val callId: String) : CallAction
    data class DenyRecordingConsent(val callId: String) : CallAction
    data class StopTranscript(val callId: String) : CallAction
    // Answer to a transcript prompt; `accept` tells whether it was accepted.
    data class RespondTranscript(val callId: String, val accept: Boolean) : CallAction
    /**
     * These actions carry only the call id, so any two of the same kind with the same id are
     * equal.
     */
    data class SwitchCamera(val callId: String) : CallAction
    data class Retry(val callId: String) : CallAction
    data class End(val callId: String) : CallAction
    data class AddParticipant(val callId: String) : CallAction
    data class CallBack(val callId: String) : CallAction
    data class ShareToChat(val callId: String) : CallAction
    data class Minimize(val callId: String) : CallAction
}
