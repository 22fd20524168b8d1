package com.daldato.ui.calls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.UserId
import com.daldato.ui.calling.CallAction
import com.daldato.ui.calling.CallCapabilities
import com.daldato.ui.calling.CallEndReason
import com.daldato.ui.calling.CallFeatureSupport
import com.daldato.ui.calling.CallParticipantUi
import com.daldato.ui.calling.CallScaffold
import com.daldato.ui.calling.CallUiState
import com.daldato.ui.calling.TranscriptSegmentUi
import com.daldato.ui.calling.TranscriptState
import com.daldato.ui.format.UiFormat
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * App-to-app audio/video, the platform side.
 *
 * The screens stay platform-blind; the platform call code lives behind this one interface.
 */
interface AppCalls {

    /**
     * Null when there is no call to show. Being a StateFlow, it skips a snapshot equal to the last
     * one, so each change must produce a new AppCallSnapshot value.
     */
    val current: StateFlow<AppCallSnapshot?>

    // Callers should check [videoSupported] before offering the video toggle.
    val videoSupported: Boolean

    /** Display name for the callee. */
    suspend fun nameOf(user: UserId): String

    /** This install's own identity. */
    val self: UserId?

    /** Begin an outgoing call. */
    fun start(user: UserId, video: Boolean): Boolean

    /** Make sure the platform may use the microphone (+ camera for video).
     *  Platforms without runtime permissions keep the default of true. */
    suspend fun ensurePermissions(video: Boolean): Boolean = true

    /** Minimise without hanging up. */
    fun dismiss()

    /** Answer the pending incoming call. */
    fun accept()

    /** Decline the pending incoming call. */
    fun reject()

    /** Hang up a connected or outgoing call. */
    fun end()

    /**
     * Unlike the transcript and low-data members below, this and setCamera have no default body,
     * so every platform must implement them.
     */
    fun setMuted(muted: Boolean)

    /** Toggle the camera feed (video calls). */
    fun setCamera(on: Boolean)

    /** This device's bandwidth mode; null on any platform that doesn't model it. */
    val lowData: Boolean? get() = null

    /** Set this device's bandwidth mode. Platforms without it no-op. */
    fun setLowData(enabled: Boolean) {}

    /** Save a caption line to your own space. Returns false where unsupported. */
    suspend fun saveToMe(text: String): Boolean = false

    /** Ask the other side for consent to caption the call. */
    fun requestTranscript() {}

    /** Answer a peer's transcription request. */
    fun respondTranscript(accept: Boolean) {}

    /** Stop the transcription, keeping the call. */
    fun stopTranscript() {}
}

/** The app-wide call surface; null when none is provided. */
val LocalAppCalls = staticCompositionLocalOf<AppCalls?> { null }

/** Saved/shared transcript text. */
fun transcriptText(peerName: String, lines: List<AppTranscriptLine>): String =
    Strings.transcript_header.replace("{name}", peerName) + "\n\n" +
        lines.joinToString("\n") { line ->
            "[${UiFormat.duration(line.atMs)}] " +
                "${if (line.fromSelf) Strings.you else peerName}: ${line.text}"
        }

private fun AppCallSnapshot.type(): CallType =
    if (video) CallType.VOIP_VIDEO else CallType.VOIP_AUDIO

fun AppCallSnapshot.toUiState(name: String): CallUiState = when (stage) {
    AppCallStage.RINGING_OUT ->
        CallUiState.Outgoing(room, name, null, type(), Instant.fromEpochMilliseconds(startedAt))

    AppCallStage.RINGING_IN ->
        CallUiState.Incoming(room, name, null, type(), peer)

    AppCallStage.CONNECTING ->
        CallUiState.Connecting(room, name, null, type(), Instant.fromEpochMilliseconds(startedAt))

    // Falls back to the start time when no connect time was recorded.
    AppCallStage.CONNECTED -> CallUiState.Connected(
        callId = room,
        contactName = name,
        contactAvatar = null,
        callType = type(),
        connectedAt = Instant.fromEpochMilliseconds(connectedAt ?: startedAt),
        localMediaState = when {
            // The camera only counts on a video call, and it takes precedence over mute, so a
            // muted video call with the camera on reports VIDEO_ON.
            video && cameraOn -> MediaState.VIDEO_ON
            muted -> MediaState.AUDIO_OFF
            else -> MediaState.AUDIO_ON
        },
        remoteMediaState = if (video) MediaState.VIDEO_ON else MediaState.AUDIO_ON,
    )

    AppCallStage.ENDED -> when (outcome) {
        // A busy peer is shown the same way as a decline.
        AppCallOutcome.DECLINED, AppCallOutcome.BUSY ->
            CallUiState.Declined(room, name, null, type())
        AppCallOutcome.NO_ANSWER, AppCallOutcome.UNAVAILABLE, AppCallOutcome.FAILED ->
            CallUiState.Failed(
                room, name, null, type(),
                when (outcome) {
                    AppCallOutcome.NO_ANSWER -> Strings.call_no_answer
                    AppCallOutcome.UNAVAILABLE -> Strings.call_peer_unavailable
                    else -> Strings.call_could_not_connect
                },
                // No retry is offered when the peer is unavailable.
                isRetryable = outcome != AppCallOutcome.UNAVAILABLE,
            )
        AppCallOutcome.MISSED -> CallUiState.Missed(
            room, name, null, type(), Instant.fromEpochMilliseconds(startedAt),
        )
        else -> {
            // Copied into a local so the null check smart-casts. Duration is end (or now, if still
            // unset) minus connect, never negative: connected at 10_000 and ended at 70_000 gives
            // 60_000 ms; a call that never connected reports 0.
            val connected = connectedAt
            val duration = if (connected != null) {
                ((endedAt ?: System.currentTimeMillis()) - connected).coerceAtLeast(0L)
            } else {
                0L
            }
            CallUiState.Ended(
                room, name, null, type(),
                duration = duration,
                // Every other outcome ends as a normal hang-up.
                endReason = CallEndReason.NORMAL,
                null, null, null,
            )
        }
    }
}

fun AppCallSnapshot.transcriptState(name: String): TranscriptState = when
    (transcript) {
    AppTranscript.ASKED_BY_ME -> TranscriptState.Consent(askedByPeer = false)
    AppTranscript.ASKED_BY_PEER -> TranscriptState.Consent(askedByPeer = true)
    // Nothing more is arriving: show what we have, frozen, or the
    // failure when there is nothing.
    AppTranscript.UNAVAILABLE ->
        if (lines.isEmpty()) TranscriptState.Failed(Strings.transcript_unavailable_now)
        else segments(name, live = false)
    // An active transcript is live only while connected. At other stages it is shown frozen.
    AppTranscript.ACTIVE -> segments(name, live = stage == AppCallStage.CONNECTED)
    AppTranscript.OFF ->
        if (lines.isEmpty()) TranscriptState.Inactive()
        else segments(name, live = false)
}

/**
 * Ids are list positions, and each line has zero length with fixed full confidence.
 */
private fun AppCallSnapshot.segments(
    name: String,
    live: Boolean,
): TranscriptState.Active = TranscriptState.Active(
    segments = lines.mapIndexed { index, line ->
        TranscriptSegmentUi(
            id = index.toString(),
            startMs = line.atMs,
            endMs = line.atMs,
            speakerId = if (line.fromSelf) "local" else peer.value,
            speakerName = if (line.fromSelf) Strings.you else name,
            text = line.text,
            confidence = 1f,
            language = line.language,
        )
    },
    isLive = live,
)

/**
 * Transcript support and participant state are all derived from the one snapshot.
 */
fun AppCallSnapshot.capabilities(name: String) = CallCapabilities(
    isMuted = muted,
    isVideoEnabled = video && cameraOn,
    features = CallFeatureSupport(
        microphoneControl = true,
        camera = video,
        // Offered during the call, or afterwards while there are
        // lines to show.
        transcript = stage == AppCallStage.CONNECTED || lines.isNotEmpty(),
    ),
    participants = listOf(
        CallParticipantUi(
            id = "local",
            name = Strings.you,
            isLocal = true,
            connected = stage == AppCallStage.CONNECTED || (video && cameraOn),
            audioMuted = muted,
            videoOn = if (video) cameraOn else null,
        ),
        CallParticipantUi(
            id = peer.value,
            name = name,
            isLocal = false,
            connected = stage == AppCallStage.CONNECTED,
            videoOn = if (video) null else false,
        ),
    ),
    transcriptState = transcriptState(name),
)

/**
 * Mounts the call UI over whatever screen is underneath. The presenter
 * renders the injected state and emits actions; AppCalls stays the
 * source of truth.
 */
@Composable
fun AppCallOverlay(
    call: AppCalls?,
    present: @Composable (
        state: CallUiState,
        capabilities: CallCapabilities,
        onAction: (CallAction) -> Unit,
        onBackFromTerminal: () -> Unit,
    ) -> Unit = { state, capabilities, onAction, onBack ->
        CallScaffold(
            state = state,
            capabilities = capabilities,
            onAction = onAction,
            onBackFromTerminal = onBack,
        )
    },
) {
    // Nothing is drawn without an engine or a current call.
    val engine = call ?: return
    val snapshot by engine.current.collectAsState()
    val s = snapshot ?: return

    // Resolve the peer's display name; shown as unknown until it arrives.
    var resolvedName by remember(s.peer) { mutableStateOf(Strings.unknown_caller) }
    // Keyed on peer: a different peer resets the name to unknown until its lookup returns.
    LaunchedEffect(s.peer) { resolvedName = engine.nameOf(s.peer) }
    val scope = rememberCoroutineScope()

    // An ended call with no transcript dismisses itself after a few
    // seconds.
    if (s.stage == AppCallStage.ENDED && s.lines.isEmpty()) {
        // Keyed on room and outcome, so a new call or a changed outcome restarts the four-second
        // timer. If transcript lines arrive, the condition fails, the effect leaves composition
        // and the pending dismiss is cancelled.
        androidx.compose.runtime.LaunchedEffect(s.room, s.outcome) {
            delay(4_000)
            engine.dismiss()
        }
    }
    // Keyed on room, so each new call starts with the sheet closed.
    var showTranscript by androidx.compose.runtime.remember(s.room) {
        androidx.compose.runtime.mutableStateOf(false)
    }
    // Also keyed on room, so a saved receipt never carries over to the next call.
    var transcriptSaved by androidx.compose.runtime.remember(s.room) {
        androidx.compose.runtime.mutableStateOf(false)
    }
    // A peer asking opens the sheet so the consent card is visible.
    androidx.compose.runtime.LaunchedEffect(s.room, s.transcript) {
        // Only a peer's request opens the sheet. The user's own request, or any other state,
        // leaves it as it is.
        if (s.transcript == AppTranscript.ASKED_BY_PEER) {
            showTranscript = true
        }
    }
    val onAction: (CallAction) -> Unit = { action ->
        when (action) {
            is CallAction.Accept -> scope.launch {
                // The permission check suspends, so it runs in the composition scope. If it is
                // refused, the call is rejected rather than left ringing.
                if (engine.ensurePermissions(s.video)) engine.accept()
                else engine.reject() // no permissions = no call
            }
            is CallAction.Decline -> engine.reject()
            is CallAction.End -> engine.end()
            is CallAction.ToggleMute -> engine.setMuted(action.muted)
            is CallAction.ToggleVideo -> engine.setCamera(action.videoOn)
            // A fresh call to the same peer.
            is CallAction.CallBack, is CallAction.Retry -> {
                // The current call is dismissed before a new one to the same peer, with the same
                // video setting, is started.
                engine.dismiss()
                engine.start(s.peer, video = s.video)
            }
            is CallAction.ToggleTranscript -> {
                showTranscript = action.open
                // Opening the panel asks for a transcript when none is
                // running.
                if (action.open &&
                    (s.transcript == AppTranscript.OFF ||
                        s.transcript == AppTranscript.UNAVAILABLE)
                ) {
                    // Only OFF and UNAVAILABLE trigger a request. Asking again during consent or
                    // while active would be redundant.
                    engine.requestTranscript()
                }
            }
            is CallAction.RespondTranscript ->
                engine.respondTranscript(action.accept)
            is CallAction.StopTranscript -> engine.stopTranscript()
            is CallAction.ShareToChat -> {
                // Saving happens at most once per call with lines. The flag only turns true when
                // saveToMe reports success, so a failed save can be retried.
                if (s.lines.isNotEmpty() && !transcriptSaved) {
                    scope.launch {
                        transcriptSaved =
                            engine.saveToMe(transcriptText(resolvedName, s.lines))
                    }
                }
            }
            // Hold, tones, speaker, recording and adding people have no app-call engine behind them.
            else -> Unit
        }
    }

    // Back from the call: a finished call is dismissed, a live one ended.
    val built = s.toUiState(resolvedName)
    present(
        // Once the transcript is saved, the receipt says so.
        if (built is CallUiState.Ended && transcriptSaved) {
            // Only the Ended receipt carries the saved marker.
            built.copy(transcriptSavedTo = "me")
        } else {
            built
        },
        s.capabilities(resolvedName)
            .copy(isTranscriptOpen = showTranscript),
        onAction,
        {
            // Back on a finished call only dismisses it; on any other stage it hangs up.
            if (s.stage == AppCallStage.ENDED) engine.dismiss() else engine.end()
        },
    )
}
