/*
 * Runs one-to-one calls in a two-member call room and adapts the HTTP backend to the room
 * interface those calls use. Public methods called from any thread only update the `state` flow or
 * add a `Command` to a queue. `pump` is called over and over with the current transport. Each pass
 * rebuilds signalling when the transport changes, then applies the queued commands. It then rings
 * new offers, maps the signalling state to an end reason, opens the media leg once both devices
 * are in the room, and forwards ICE candidates. A transcriber coroutine sends microphone windows
 * to the backend and shares the resulting lines with the peer. `finish` is the single exit: it
 * closes media, leaves the room and writes the call history.
 */
package com.daldato.shared.services

import android.util.Log
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallMetadata
import com.daldato.shared.domain.CallParticipant
import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedTransport
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * Each method forwards unchanged to the backend; the `this@callRooms` label is needed because an
 * unqualified call inside the object would resolve to the object's own override and recurse.
 */
public fun HttpIdentityBackend.callRooms(): CallRoomAuthority =
    object : CallRoomAuthority {
        override suspend fun createCall(video: Boolean, invited: Set<UserId>) =
            this@callRooms.createCall(video, invited)

        override suspend fun callState(id: String) = this@callRooms.callState(id)

        override suspend fun joinCall(id: String) = this@callRooms.joinCall(id)

        override suspend fun leaveCall(id: String) = this@callRooms.leaveCall(id)

        override suspend fun callIceServers(id: String) = this@callRooms.callIceServers(id)

        override suspend fun submitMedia(id: String, ciphertext: ByteArray) =
            this@callRooms.submitMedia(id, ciphertext)

        override suspend fun transcribe(
            id: String,
            stream: String,
            sequence: Int,
            languageHint: String,
            pcm: ByteArray,
        ) = this@callRooms.transcribe(id, stream, sequence, languageHint, pcm)
    }

/**
 * One-to-one app calls, each held in a two-member call room: the backend admits both devices,
 * [CallSignallingService] rings the peer's device and carries answer, decline and hang-up, and
 * [GroupWebRtcMediaService] runs the media leg and the `app:*` frames of live transcripts.
 * Screen actions are queued as [Command]s and applied by [pump] on the runtime's loop.
 */
class AppCallService(
    internal val backend: CallRoomAuthority,
    private val factory: NativeWebRtcFactory?,
    private val scope: CoroutineScope,
) {
    /**
     * Queued actions are consumed only by `pump`, in first-in first-out order, so transport-bound
     * parts are touched from one loop only.
     */
    internal sealed interface Command {
        data class Start(val user: UserId, val video: Boolean) : Command
        data object Accept : Command
        data object Reject : Command
        data object End : Command
        /** Re-applies the microphone, camera and bandwidth settings to the media leg. */
        data object Media : Command
        data object RequestTranscript : Command
        data class RespondTranscript(val accept: Boolean) : Command
        data object StopTranscript : Command
        /** An `app:*` frame from the peer. */
        data class Inbound(val type: String, val payload: String) : Command
    }

    /**
     * Null means no call; ENDED means finished but still on screen until `dismiss`. Caller
     * threads, `pump` and the transcriber coroutine all write it, so writes go through `update` or
     * `compareAndSet`.
     */
    internal val state = MutableStateFlow<AppCall?>(null)
    val current: StateFlow<AppCall?> = state.asStateFlow()
    internal val commands = ConcurrentLinkedQueue<Command>()
    /**
     * Filled by the candidate collector that `connect` launches, and drained by `pump` into the
     * media leg.
     */
    internal val ice = ConcurrentLinkedQueue<NativeIceCandidate>()
    /**
     * Latest room snapshot from the backend; the media leg reads it through a lambda, so it always
     * sees the current value.
     */
    @Volatile internal var room: GroupCallRoom? = null
    @Volatile var lowData: Boolean = false
        private set
    /**
     * Read once at construction, so a later locale change does not reach running transcriptions.
     */
    internal val transcriptLanguage: String = Locale.getDefault().language

    // Transport-bound parts, rebuilt for each session; only the pump touches them.
    private var transport: EncryptedTransport? = null
    private var signalling: CallSignallingService? = null
    private var media: GroupWebRtcMediaService? = null
    private var jobs = emptyList<Job>()
    private var transcriber: Job? = null
    /**
     * Id of the signalling call; for incoming calls it also marks which offer has already rung, so
     * the same offer is not shown twice.
     */
    private var signal: String? = null
    private var peerDevice: DeviceId? = null

    internal fun now(): Long = System.currentTimeMillis()

    /**
     * Root mean square of the samples; for example, samples alternating 300 and -300 give exactly
     * 300. An empty window divides zero by zero and gives NaN.
     */
    internal fun rms(window: ShortArray): Double = sqrt(window.sumOf { it.toDouble() * it } / window.size)

    internal fun note(step: String, error: Throwable) {
        // Only the step and the error type are logged; messages may carry SDP or addresses.
        Log.w("SaatvaCalls", "$step:${error.javaClass.simpleName}")
    }

    /** False while another call is still running. */
    fun start(user: UserId, video: Boolean): Boolean {
        val previous = state.value
        // A call that is still ringing or connected blocks a new one; an ENDED call is simply
        // replaced.
        if (previous != null && previous.phase != AppCallPhase.ENDED) return false
        // The room id stays empty until the Start command stores the created room's id.
        val call = AppCall("", user, video, outgoing = true, phase = AppCallPhase.RINGING_OUT, startedAt = now(), cameraOn = video)
        // Fails if another thread changed the state after it was read, so two racing `start` calls
        // cannot both win.
        if (!state.compareAndSet(previous, call)) return false
        commands.add(Command.Start(user, video))
        return true
    }

    fun accept() { commands.add(Command.Accept) }
    fun reject() { commands.add(Command.Reject) }
    fun end() { commands.add(Command.End) }

    fun setMuted(muted: Boolean) {
        // Does nothing when there is no call; the queued Media command then pushes the new flag to
        // the media leg.
        state.update { it?.copy(muted = muted) }
        commands.add(Command.Media)
    }

    fun setCamera(on: Boolean) {
        // Only a video call has a camera to turn on.
        state.update { it?.copy(cameraOn = on && it.video) }
        commands.add(Command.Media)
    }

    /** Clears a finished call from the screen; a live call stays. */
    fun dismiss() { state.update { if (it?.phase == AppCallPhase.ENDED) null else it } }

    fun setLowData(enabled: Boolean) {
        lowData = enabled
        commands.add(Command.Media)
    }

    fun requestTranscript() { commands.add(Command.RequestTranscript) }
    fun respondTranscript(accept: Boolean) { commands.add(Command.RespondTranscript(accept)) }
    fun stopTranscript() { commands.add(Command.StopTranscript) }

    /**
     * Empty when no session is attached.
     */
    fun heldSenders(): Set<DeviceId> = signalling?.heldSenders().orEmpty()

    /** Drops the transport-bound parts; a live call gets a new media leg on the next session. */
    fun detach() {
        // Dropping `signalling` and `transport` makes the next `pump` treat any transport as new
        // and build fresh signalling.
        closeMedia()
        signalling = null
        transport = null
    }

    private fun closeMedia() {
        (jobs + listOfNotNull(transcriber)).forEach { it.cancel() }
        jobs = emptyList()
        transcriber = null
        ice.clear()
        media?.close()
        media = null
    }

    /** One pass: signalling in, queued actions, ringing and hang-ups, then media frames. */
    suspend fun pump(services: ApplicationServices, transport: EncryptedTransport) {
        // Compares by identity, so only a different transport instance starts a new session.
        if (this.transport !== transport) {
            detach()
            this.transport = transport
            signalling = services.signalling(transport)
        }
        val signalling = checkNotNull(signalling)
        // Retry and receive failures are logged and the pass goes on.
        signalling.retry().onFailure { note("retry", it) }
        signalling.receive().onFailure { note("receive", it) }
        // Drains the whole queue, including frames that the media leg's callback adds while
        // commands run.
        while (true) {
            val command = commands.poll() ?: break
            try {
                apply(command, services, signalling)
            } catch (error: Exception) {
                note("command", error)
                // Only a failed Start or Accept ends the call, as FAILED; a failure in any other
                // command is logged and the call goes on.
                if (command is Command.Start || command is Command.Accept) finish(AppCallEnd.FAILED, services)
            }
        }
        val call = state.value
        if (call == null || call.phase == AppCallPhase.ENDED) {
            // A new offer rings only while no other call is running.
            signalling.incoming().firstOrNull { it.room != null && it.id != signal }?.let { offer ->
                val user = services.trust.device(offer.caller)?.userId ?: return@let
                signal = offer.id
                peerDevice = offer.caller
                // Cleared because the room is fetched when the user accepts.
                room = null
                state.value = AppCall(checkNotNull(offer.room), user, offer.video, outgoing = false, phase = AppCallPhase.RINGING_IN, startedAt = now(), cameraOn = offer.video)
            }
            return
        }
        // Before the Start command has sent an offer there is nothing to watch yet.
        val id = signal ?: return
        // A decline only ends an outgoing call and a cancel only ends an incoming one; a peer's
        // answer moves an outgoing call from ringing to connecting.
        when (signalling.call(id)?.state) {
            SignallingState.REJECTED -> if (call.outgoing) finish(AppCallEnd.DECLINED, services)
            SignallingState.CANCELLED -> if (!call.outgoing) finish(AppCallEnd.MISSED, services)
            SignallingState.ENDED -> finish(AppCallEnd.COMPLETED, services)
            SignallingState.FAILED -> finish(AppCallEnd.FAILED, services)
            SignallingState.CONNECTING, SignallingState.CONNECTED ->
                if (call.phase == AppCallPhase.RINGING_OUT) state.update { it?.copy(phase = AppCallPhase.CONNECTING) }
            else -> Unit
        }
        // An offer expires after a minute, so an unanswered call is given up then.
        if (state.value?.phase == AppCallPhase.RINGING_OUT && now() - call.startedAt > 60_000) {
            // The cancel result is ignored; the call ends locally either way.
            signalling.act(id, SignalAction.CANCEL)
            finish(AppCallEnd.NO_ANSWER, services)
        }
        // `connect` returns without a leg while the peer is not yet in the room, so this is
        // retried on each pass until `media` is set.
        if (state.value?.phase == AppCallPhase.CONNECTING && media == null) {
            runCatching { connect(services, transport) }.onFailure { note("connect", it); finish(AppCallEnd.FAILED, services) }
        }
        val leg = media ?: return
        val peer = peerDevice ?: return
        // Forwards every queued candidate to the peer; a failed candidate is logged and the next
        // one is still sent.
        while (true) leg.ice(peer, ice.poll() ?: break).onFailure { note("ice", it) }
        leg.receive().onFailure { note("media", it) }
    }

    private suspend fun apply(command: Command, services: ApplicationServices, signalling: CallSignallingService) {
        // With no call on screen, the command is dropped.
        val call = state.value ?: return
        val live = call.phase != AppCallPhase.ENDED
        val leg = media
        val peer = peerDevice
        when (command) {
            is Command.Start -> {
                signal = null
                peerDevice = null
                // Picks the first trusted device of that user that accepts calls; without one the
                // call ends as UNAVAILABLE before any room exists.
                val device = services.trust.devices().firstOrNull {
                    it.userId == command.user && it.permissions.receiveCalls && services.trust.canReceive(it.deviceId)
                } ?: return finish(AppCallEnd.UNAVAILABLE, services)
                peerDevice = device.deviceId
                val created = backend.createCall(command.video, setOf(command.user)).getOrElse {
                    note("create", it)
                    return finish(AppCallEnd.UNAVAILABLE, services)
                }
                room = created
                // A failed offer throws, and `pump` then ends the call as FAILED, which also
                // leaves the room just created.
                signal = signalling.request(device.deviceId, room = created.id, video = command.video).getOrThrow()
                state.update { it?.copy(room = created.id) }
            }
            Command.Accept -> if (call.phase == AppCallPhase.RINGING_IN) {
                // Joins the room before answering, so the caller is not told the call was accepted
                // when joining has failed.
                room = backend.joinCall(call.room).getOrThrow()
                signalling.act(checkNotNull(signal), SignalAction.ACCEPT).getOrThrow()
                state.update { it?.copy(phase = AppCallPhase.CONNECTING) }
            }
            Command.Reject -> if (call.phase == AppCallPhase.RINGING_IN) {
                // The reject result is ignored; the call ends here regardless.
                signalling.act(checkNotNull(signal), SignalAction.REJECT)
                finish(AppCallEnd.DECLINED, services)
            }
            // Chooses the signal by phase: nothing for an unsent call, reject while ringing in,
            // cancel while ringing out, and end once connecting or connected.
            Command.End -> if (live) {
                val id = signal
                when {
                    // Nothing was sent yet, so there is no one to tell.
                    id == null -> finish(AppCallEnd.CANCELLED, services)
                    call.phase == AppCallPhase.RINGING_IN -> {
                        signalling.act(id, SignalAction.REJECT)
                        finish(AppCallEnd.DECLINED, services)
                    }
                    call.phase == AppCallPhase.RINGING_OUT -> {
                        signalling.act(id, SignalAction.CANCEL)
                        finish(AppCallEnd.CANCELLED, services)
                    }
                    else -> {
                        signalling.act(id, SignalAction.END)
                        finish(AppCallEnd.COMPLETED, services)
                    }
                }
            }
            // Without a media leg the settings wait in `state` until `connect` applies them.
            Command.Media -> if (leg != null && peer != null) configure(leg, peer, call)
            // A request is only sent from OFF or UNAVAILABLE, so a second tap while asking or
            // active does nothing.
            Command.RequestTranscript -> if (leg != null && peer != null && call.transcript in setOf(TranscriptPhase.OFF, TranscriptPhase.UNAVAILABLE)) {
                leg.sendApp(peer, "app:transcript-request", "").getOrThrow()
                state.update { it?.copy(transcript = TranscriptPhase.ASKED_BY_ME) }
            }
            is Command.RespondTranscript -> if (leg != null && peer != null && call.transcript == TranscriptPhase.ASKED_BY_PEER) {
                leg.sendApp(peer, if (command.accept) "app:transcript-accept" else "app:transcript-decline", "").getOrThrow()
                state.update { it?.copy(transcript = if (command.accept) TranscriptPhase.ACTIVE else TranscriptPhase.OFF) }
                // Accepting starts this side's transcriber at once; the requester starts its own
                // when the accept frame arrives.
                if (command.accept) transcribe(leg, peer)
            }
            Command.StopTranscript -> {
                transcriber?.cancel()
                transcriber = null
                // A failed transcription stays UNAVAILABLE on this side only; a stop by hand ends it for both.
                if (call.transcript != TranscriptPhase.UNAVAILABLE && call.transcript != TranscriptPhase.OFF) {
                    state.update { it?.copy(transcript = TranscriptPhase.OFF) }
                    if (leg != null && peer != null) leg.sendApp(peer, "app:transcript-stop", "").getOrThrow()
                }
            }
            is Command.Inbound -> if (live) when (command.type) {
                "app:transcript-request" -> state.update { it?.copy(transcript = TranscriptPhase.ASKED_BY_PEER) }
                "app:transcript-accept" -> if (call.transcript == TranscriptPhase.ASKED_BY_ME && leg != null && peer != null) {
                    state.update { it?.copy(transcript = TranscriptPhase.ACTIVE) }
                    transcribe(leg, peer)
                }
                "app:transcript-decline", "app:transcript-stop" -> {
                    transcriber?.cancel()
                    transcriber = null
                    state.update { it?.copy(transcript = TranscriptPhase.OFF) }
                }
                "app:transcript-line" -> {
                    // Malformed JSON throws here and is logged by `pump`; the call continues.
                    val wire = serviceJson.decodeFromString(TranscriptWireLine.serializer(), command.payload)
                    val line = TranscriptLine(fromSelf = false, atMs = wire.atMs, text = wire.text.trim().take(2000), language = wire.language.take(16))
                    // Lines are kept in time order and capped at the latest 2000 by time, so a
                    // 2001st line drops the earliest one.
                    state.update { it?.copy(lines = (it.lines + line).sortedBy(TranscriptLine::atMs).takeLast(2000)) }
                }
            }
        }
    }

    /** Opens the media leg once both devices are in the room; the caller makes the offer. */
    private suspend fun connect(services: ApplicationServices, transport: EncryptedTransport) {
        // Either missing value throws, and `pump` ends the call as FAILED.
        val call = checkNotNull(state.value)
        val peer = checkNotNull(peerDevice)
        room = backend.callState(call.room).getOrThrow()
        // The peer has not joined yet, so no leg is built and the next pass tries again.
        if (checkNotNull(room).members.none { it.deviceId == peer }) return
        // Without ICE servers from the backend the leg is still built, with an empty list.
        val servers = backend.callIceServers(call.room).getOrElse { note("ice-servers", it); emptyList() }
        // A missing native factory throws, so the call fails instead of connecting without media.
        val native = checkNotNull(factory) { "Native libwebrtc adapter unavailable" }
        val leg = services.groupMedia(transport, native, servers, { checkNotNull(room) }) { name, bytes ->
            backend.submitMedia(name, bytes).getOrThrow()
        }
        media = leg
        // Peer frames are queued rather than handled in the callback, so they are applied inside
        // `pump` like local actions.
        leg.onApp(peer) { type, payload -> commands.add(Command.Inbound(type, payload)) }
        jobs = listOf(scope.launch {
            // The collector swallows its own errors and cancellation; `closeMedia` cancels it.
            runCatching { leg.iceCandidates(peer).collect { ice.add(it) } }
        })
        configure(leg, peer, call)
        // Only the caller makes the offer, so the two sides never both offer.
        if (call.outgoing) leg.offer(peer).onFailure { note("offer", it) }
        // The signalling call is connected too, before the screen says so.
        checkNotNull(signalling).act(checkNotNull(signal), SignalAction.CONNECTED).onFailure { note("connected", it) }
        // An existing `connectedAt` is kept, so a call that reconnects after `detach` keeps its
        // original connect time.
        state.update { it?.copy(phase = AppCallPhase.CONNECTED, connectedAt = it.connectedAt ?: now()) }
        // Restarts transcription after a reconnect if it was active before.
        if (call.transcript == TranscriptPhase.ACTIVE) transcribe(leg, peer)
    }

    private suspend fun configure(leg: GroupWebRtcMediaService, peer: DeviceId, call: AppCall) {
        // Each setting is applied separately and its failure only logged, so one failure does not
        // block the others.
        leg.microphone(peer, !call.muted, confirmed = true).onFailure { note("microphone", it) }
        if (call.video) leg.camera(peer, call.cameraOn, confirmed = true).onFailure { note("camera", it) }
        leg.lowData(peer, lowData).onFailure { note("low-data", it) }
    }

    /** Streams this side's microphone in windows of four seconds to the backend's transcriber. */
    private fun transcribe(service: GroupWebRtcMediaService, device: DeviceId) {
        val call = state.value ?: return
        // If microphone audio cannot be tapped, the transcript is marked UNAVAILABLE and nothing
        // is launched.
        val audio = runCatching { service.microphoneAudio(device) }.getOrNull()
            ?: return state.update { it?.copy(transcript = TranscriptPhase.UNAVAILABLE) }
        // Line times are measured from the moment of connection.
        val connected = call.connectedAt ?: now()
        // A fresh stream id per run, paired with a sequence that restarts at 0.
        val stream = UUID.randomUUID().toString()
        // Holds 64,000 samples, which is four seconds at 16,000 samples per second.
        val buffer = ShortArray(16_000 * 4)
        // Replaces any earlier run, so only one transcriber sends at a time.
        transcriber?.cancel()
        transcriber = scope.launch {
            var failed = false
            var filled = 0
            var chunkStart = now()
            var sequence = 0
            audio.collect { samples ->
                if (failed) return@collect
                var offset = 0
                while (offset < samples.size) {
                    // Copies as much as fits; for example, with 63,000 samples filled and 2,000
                    // arriving, 1,000 complete the window and the other 1,000 start the next one.
                    val take = minOf(samples.size - offset, buffer.size - filled)
                    System.arraycopy(samples, offset, buffer, filled, take)
                    filled += take
                    offset += take
                    if (filled < buffer.size) continue
                    // The buffer is copied because it is reused for the next window while this one
                    // is encoded.
                    val window = buffer.copyOf()
                    // `chunkStart` is reset only when a window is full, so each window's start is
                    // the time the previous window completed.
                    val windowOffset = chunkStart - connected
                    filled = 0
                    chunkStart = now()
                    // Windows captured while muted, or quieter than an RMS of 300, are not sent
                    // and do not use up a sequence number.
                    if (state.value?.muted == true || rms(window) < 300.0) continue
                    // PCM16 little-endian.
                    val pcm = ByteArray(window.size * 2)
                    for (index in window.indices) {
                        val sample = window[index]
                        // Low byte first, then the high byte from an arithmetic shift by 8.
                        pcm[index * 2] = sample.toByte()
                        pcm[index * 2 + 1] = sample.toInt().shr(8).toByte()
                    }
                    val result = backend.transcribe(call.room, stream, sequence++, transcriptLanguage, pcm)
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        note("transcribe", error)
                        failed = true
                        state.update { it?.copy(transcript = TranscriptPhase.UNAVAILABLE) }
                        // Because the state is already UNAVAILABLE, the queued stop cancels this
                        // job without telling the peer.
                        commands.add(Command.StopTranscript)
                        return@collect
                    }
                    // Only final, non-blank segments become lines. Their time is the window offset
                    // plus the segment start: for example, 12,000 plus 1,500 gives 13,500, and
                    // negative results clamp to 0.
                    result.getOrThrow().filter { it.final && it.text.isNotBlank() }.forEach { segment: CallTranscriptSegment ->
                        val line = TranscriptLine(
                            fromSelf = true,
                            atMs = (windowOffset + segment.startMs).coerceAtLeast(0),
                            text = segment.text.trim().take(2000),
                            language = segment.language.take(16),
                        )
                        state.update { current ->
                            current?.let {
                                it.copy(lines = (it.lines + line).sortedBy(TranscriptLine::atMs).takeLast(2000))
                            }
                        }
                        // Sent to the peer device as a wire record carrying time, text and language.
                        val wire = TranscriptWireLine(line.atMs, line.text, line.language)
                        // The send result is ignored, so a lost line stays only on this side.
                        service.sendApp(
                            device,
                            "app:transcript-line",
                            serviceJson.encodeToString(TranscriptWireLine.serializer(), wire),
                        )
                    }
                }
            }
        }
    }

    /** Ends the call on this side, leaves its room and logs it in the call history. */
    private suspend fun finish(end: AppCallEnd, services: ApplicationServices) {
        val call = state.value ?: return
        // Repeated calls do nothing after the first, so racing hang-up paths record the call once.
        if (call.phase == AppCallPhase.ENDED) return
        closeMedia()
        // The leave result is ignored; the room reference is cleared anyway.
        room?.let { backend.leaveCall(it.id) }
        room = null
        val ended = call.copy(phase = AppCallPhase.ENDED, end = end, endedAt = now())
        // Logged before the phase changes, so a history reload on that change already lists it.
        runCatching { services.repositories.insert(record(ended, services)).getOrThrow() }.onFailure { note("history", it) }
        state.value = ended
    }

    private fun record(call: AppCall, services: ApplicationServices): Call {
        // If this device is not active this can throw; `finish` catches it and only the history
        // entry is lost.
        val self = services.trust.requireActive(services.crypto.deviceId)
        val peer = peerDevice
        val media = if (call.video) MediaState.VIDEO_ON else MediaState.AUDIO_ON
        fun participant(user: UserId, device: DeviceId, initiator: Boolean) = CallParticipant(
            user, device, call.connectedAt?.let(Instant::fromEpochMilliseconds), call.endedAt?.let(Instant::fromEpochMilliseconds),
            if (initiator) ParticipantRole.ADMIN else ParticipantRole.MEMBER, media,
        )
        return Call(
            callId = CallId(signal ?: UUID.randomUUID().toString()),
            type = if (call.video) CallType.VOIP_VIDEO else CallType.VOIP_AUDIO,
            initiatorDeviceId = if (call.outgoing || peer == null) self.deviceId else peer,
            participants = listOfNotNull(
                participant(self.userId, self.deviceId, call.outgoing),
                peer?.let { participant(call.peer, it, !call.outgoing) },
            ),
            startedAt = Instant.fromEpochMilliseconds(call.startedAt),
            connectedAt = call.connectedAt?.let(Instant::fromEpochMilliseconds),
            endedAt = call.endedAt?.let(Instant::fromEpochMilliseconds),
            endReason = when (call.end) {
                AppCallEnd.DECLINED, AppCallEnd.BUSY -> CallEndReason.REJECTED
                AppCallEnd.MISSED, AppCallEnd.NO_ANSWER -> CallEndReason.MISSED
                AppCallEnd.FAILED, AppCallEnd.UNAVAILABLE -> CallEndReason.FAILED
                else -> CallEndReason.NORMAL
            },
            recordingRef = null,
            transcriptRef = null,
            summaryRef = null,
            metadata = CallMetadata(emptyList(), null, "", null),
        )
    }
}
