package com.daldato.ui.calling

import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.UserId
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Idle carries a placeholder field only because a Kotlin data class needs at least one constructor
 * parameter. Outgoing.startedAt and Ending.endedAt default to the clock reading when the object is
 * built; copy() keeps that first value unless a new one is passed, so changing other fields does
 * not reset the time. Connecting, Reconnecting and OnHold take their times explicitly, so a caller
 * can carry an earlier time forward rather than restarting it. Reconnecting holds the whole last
 * Connected value, which lets media state, recording, transcript and verification flags be
 * restored after the link returns. The contact fields repeat in every non-idle state so each one
 * can be shown without looking back at the one before.
 */
@Serializable
sealed interface CallUiState {

    /** No active call. */
    data class Idle(
        val placeholder: Boolean = true
    ) : CallUiState

    /** User initiated an outgoing call, waiting for the remote side to respond. */
    data class Outgoing(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val startedAt: Instant = Clock.System.now()
    ) : CallUiState

    /** Incoming call from another user. */
    data class Incoming(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val initiatorUserId: UserId
    ) : CallUiState

    /** Call is being set up. */
    data class Connecting(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val startedAt: Instant
    ) : CallUiState

    /** Connection was lost and is being restored; keeps the last connected state. */
    data class Reconnecting(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val connectedAt: Instant,
        val previousState: Connected
    ) : CallUiState

    /** Call is active. */
    data class Connected(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val connectedAt: Instant,
        val localMediaState: MediaState,
        val remoteMediaState: MediaState,
        val isRecording: Boolean = false,
        val isTranscriptActive: Boolean = false,
        val networkQuality: NetworkQuality = NetworkQuality.UNKNOWN,
        val e2eeVerified: Boolean = false
    ) : CallUiState

    /** Call is on hold, locally or by the remote side. */
    data class OnHold(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val connectedAt: Instant,
        val heldByRemote: Boolean = false
    ) : CallUiState

    /** The call was declined. */
    data class Declined(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType
    ) : CallUiState

    /** The call is being ended. */
    data class Ending(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val endedAt: Instant = Clock.System.now()
    ) : CallUiState

    /** Terminal state — call duration, cause, and artifact refs. */
    data class Ended(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val duration: Long,
        val endReason: CallEndReason,
        val recordingRef: String?,
        val transcriptRef: String?,
        val summaryRef: String?,
        /** Where the transcript was saved after the call, or null while it is not. */
        val transcriptSavedTo: String? = null,
    ) : CallUiState

    /** The call went unanswered. */
    data class Missed(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val at: Instant
    ) : CallUiState

    /** The call could not be established or continued. */
    data class Failed(
        val callId: String,
        val contactName: String,
        val contactAvatar: String?,
        val callType: CallType,
        val errorMessage: String,
        val isRetryable: Boolean = true
    ) : CallUiState
}
