/*
 * Wraps one WebRTC PeerConnection for a call. The init block builds it with unified plan and max
 * bundle over the given ICE servers, plus a receive-only audio transceiver; camera and microphone
 * attach local tracks only when asked. Offer, answer and description calls suspend until their
 * SdpObserver callback fires, under a 15-second timeout, and cancelling any of them closes the
 * whole peer. Gathered ICE candidates leave through a bounded channel, and connection-state
 * changes feed a MediaConnectionPhase StateFlow. Mutating calls lock on guard and run ensureOpen
 * first, while close runs its teardown once and then calls released.
 */
package com.daldato.shared.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.MediaConnectionPhase
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.CancellableContinuation
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * remoteVideo receives each incoming video track from onTrack. localTrack holds the current camera
 * track, or null once the camera is disabled or the peer is closed. released is called once, after
 * the first close has torn everything down.
 */
internal class AndroidWebRtcPeer(
    private val context: Context,
    private val factory: PeerConnectionFactory,
    private val egl: EglBase.Context,
    servers: List<IceServer>,
    remoteVideo: (VideoTrack) -> Unit,
    private val localTrack: MutableStateFlow<VideoTrack?>,
    private val audioRoute: CallAudioRoute,
    private val micFrames: Flow<ShortArray>,
    private val released: (AndroidWebRtcPeer) -> Unit,
) : NativeWebRtcPeer {
    /**
     * Assigned once in init; the constructor fails with IllegalStateException if the factory
     * returns null.
     */
    val peer: PeerConnection
    private val closed = AtomicBoolean(false)
    /**
     * Lock shared by every call that touches peer or the media fields below.
     */
    val guard = Any()
    /**
     * Holds up to 64 unread candidates; once it is full or closed, trySend fails and the phase is
     * forced to FAILED.
     */
    private val candidates = Channel<NativeIceCandidate>(capacity = 64)
    private val phase = MutableStateFlow(MediaConnectionPhase.NEW)
    /**
     * Starts as "no DTLS, no SRTP, no fingerprint" and is reset to that whenever the connection is
     * not CONNECTED.
     */
    private val assessment = AtomicReference(MediaSecurityAssessment(false, false, null))
    private var capturer: CameraVideoCapturer? = null; private var texture: SurfaceTextureHelper? = null
    private var videoSource: VideoSource? = null; private var video: VideoTrack? = null
    private var audioSource: AudioSource? = null; private var audio: AudioTrack? = null
    /**
     * videoAdded is set by either camera or createOffer, so a later offer never adds a second
     * video transceiver.
     */
    private var playout = false; private var facingFront = true; private var videoAdded = false

    init {
        val config = PeerConnection.RTCConfiguration(servers.map {
            // A missing username or credential becomes an empty string rather than null.
            PeerConnection.IceServer.builder(it.urls).setUsername(it.username.orEmpty()).setPassword(it.credential.orEmpty()).createIceServer()
        }).apply { sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN; bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE }
        peer = checkNotNull(factory.createPeerConnection(config, object : PeerConnection.Observer {
            override fun onIceCandidate(candidate: IceCandidate) {
                // trySend does not suspend, so the native callback thread never blocks on a slow
                // collector.
                if (!closed.get()) candidates.trySend(NativeIceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp)).onFailure { phase.value = MediaConnectionPhase.FAILED }
            }
            override fun onTrack(transceiver: RtpTransceiver) { (transceiver.receiver.track() as? VideoTrack)?.let(remoteVideo) }
            override fun onConnectionChange(state: PeerConnection.PeerConnectionState) {
                phase.value = when (state) { PeerConnection.PeerConnectionState.NEW -> MediaConnectionPhase.NEW; PeerConnection.PeerConnectionState.CONNECTING -> MediaConnectionPhase.CONNECTING
                    PeerConnection.PeerConnectionState.CONNECTED -> MediaConnectionPhase.CONNECTED; PeerConnection.PeerConnectionState.DISCONNECTED -> MediaConnectionPhase.DISCONNECTED
                    PeerConnection.PeerConnectionState.FAILED -> MediaConnectionPhase.FAILED; PeerConnection.PeerConnectionState.CLOSED -> MediaConnectionPhase.CLOSED }
                // Clears the last stats result, so security() cannot report a dropped connection
                // as still secure.
                if (state != PeerConnection.PeerConnectionState.CONNECTED) assessment.set(MediaSecurityAssessment(false, false, null))
            }
            override fun onSignalingChange(state: PeerConnection.SignalingState) = Unit
            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) = Unit
            override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) = Unit
            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) = Unit
            override fun onAddStream(stream: MediaStream) = Unit
            override fun onRemoveStream(stream: MediaStream) = Unit
            override fun onDataChannel(channel: DataChannel) = Unit
            override fun onRenegotiationNeeded() = Unit
        }))
        // Recording and playout stay off until microphone(true) turns them on.
        peer.setAudioRecording(false); peer.setAudioPlayout(false)
        // A receive-only audio transceiver gives every offer an audio section, even before any
        // microphone track exists.
        peer.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY))
    }

    /**
     * Throws IllegalStateException after close, or while the phase is FAILED.
     */
    fun ensureOpen() { check(!closed.get() && phase.value != MediaConnectionPhase.FAILED) }
    override suspend fun camera(enabled: Boolean, frontFacing: Boolean) = synchronized(guard) {
        // Disabling only stops capture and mutes the track, so the capturer, source and track are
        // kept for the next enable.
        ensureOpen(); if (!enabled) { capturer?.stopCapture(); video?.setEnabled(false); localTrack.value = null; return@synchronized }
        permission(Manifest.permission.CAMERA)
        // A capturer cannot switch lenses: with a front capturer open, camera(true, false) throws
        // MEDIA_UNAVAILABLE.
        if (capturer != null && facingFront != frontFacing) throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
        if (capturer == null) {
            val enumerator = Camera2Enumerator(context)
            // Takes the first device whose facing matches; if no device matches, MEDIA_UNAVAILABLE
            // is thrown.
            val deviceName = enumerator.deviceNames.firstOrNull { if (frontFacing) enumerator.isFrontFacing(it) else enumerator.isBackFacing(it) } ?: throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)
            val nextCapturer = checkNotNull(enumerator.createCapturer(deviceName, null))
            val nextTexture = SurfaceTextureHelper.create("saatva-camera", egl); val nextSource = factory.createVideoSource(false)
            try {
                nextCapturer.initialize(nextTexture, context, nextSource.capturerObserver)
                val nextTrack = factory.createVideoTrack("saatva-video", nextSource); peer.addTrack(nextTrack, listOf("saatva-media"))
                // Fields are assigned only after addTrack succeeds, so a failure leaves the peer
                // with no half-built camera state.
                capturer = nextCapturer; texture = nextTexture; videoSource = nextSource; video = nextTrack; facingFront = frontFacing; videoAdded = true; localTrack.value = nextTrack
                audioRoute.speaker(true)
            } catch (cause: Exception) { nextCapturer.dispose(); nextTexture.dispose(); nextSource.dispose(); throw cause }
        }
        // Capture restarts at 640x360 and 24 fps on every enable, including a re-enable after a
        // stop.
        capturer?.startCapture(640, 360, 24); video?.setEnabled(true); localTrack.value = video
    }

    /**
     * If the timeout fires, the continuation is cancelled, which closes the peer. The IceRestart
     * constraint is sent as the string "true" or "false".
     */
    override suspend fun createOffer(video: Boolean, iceRestart: Boolean): String = withTimeout(15_000L) { suspendCancellableCoroutine { continuation ->
        synchronized(guard) { ensureOpen()
            // Adds a receive-only video transceiver so the remote side can send video even when no
            // local camera track exists.
            if (video && !videoAdded) { peer.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)); videoAdded = true }
            peer.createOffer(observer(continuation), MediaConstraints().apply { mandatory += MediaConstraints.KeyValuePair("IceRestart", iceRestart.toString()) })
        }; continuation.invokeOnCancellation { close() }
    } }
    /**
     * Same timeout and cancellation rule as createOffer; the answer needs a remote offer to be set
     * first.
     */
    override suspend fun createAnswer(): String = withTimeout(15_000L) { suspendCancellableCoroutine { continuation ->
        synchronized(guard) { ensureOpen(); peer.createAnswer(observer(continuation), MediaConstraints()) }; continuation.invokeOnCancellation { close() }
    } }
    override suspend fun setLocalDescription(type: String, sdp: String) = description(type, sdp, local = true)
    override suspend fun setRemoteDescription(type: String, sdp: String) = description(type, sdp, local = false)
    private suspend fun description(type: String, sdp: String, local: Boolean) = withTimeout(15_000L) { suspendCancellableCoroutine { continuation ->
        require(type in setOf("offer", "answer") && sdp.length in 1..32_000)
        // Only the set callbacks matter here; a set failure surfaces as MEDIA_UNAVAILABLE.
        val observer = object : SdpObserver {
            override fun onCreateSuccess(description: SessionDescription) = Unit; override fun onCreateFailure(error: String) = Unit
            override fun onSetSuccess() { if (continuation.isActive) continuation.resume(Unit) }
            override fun onSetFailure(error: String) { if (continuation.isActive) continuation.resumeWithException(CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)) }
        }
        synchronized(guard) { ensureOpen(); SessionDescription(if (type == "offer") SessionDescription.Type.OFFER else SessionDescription.Type.ANSWER, sdp)
            .let { if (local) peer.setLocalDescription(observer, it) else peer.setRemoteDescription(observer, it) } }
        continuation.invokeOnCancellation { close() }
    } }
    override suspend fun addIceCandidate(mid: String, index: Int, candidate: String) = synchronized(guard) { ensureOpen()
        // Bounds the mid, index and candidate text. check turns a native rejection into
        // IllegalStateException.
        require(mid.length <= 80 && index in 0..64 && candidate.length in 1..2_000 && candidate.startsWith("candidate:")); check(peer.addIceCandidate(IceCandidate(mid, index, candidate))) }
    // Stats arrive asynchronously; the last known assessment is returned.
    override fun security(): MediaSecurityAssessment = synchronized(guard) { ensureOpen(); peer.getStats { report ->
        if (!closed.get()) {
            // Only a transport whose DTLS handshake has finished counts; if none has, all three
            // fields come out unset.
            val transport = report.statsMap.values.firstOrNull { it.type == "transport" && it.members["dtlsState"] == "connected" }
            val remote = transport?.members?.get("remoteCertificateId") as? String
            // The fingerprint is kept only when its algorithm is sha-256; any other algorithm
            // gives null.
            val fingerprint = remote?.let { report.statsMap[it] }?.members?.get("fingerprintAlgorithm")?.let { if (it == "sha-256") report.statsMap[remote]?.members?.get("fingerprint") as? String else null }
            // SRTP counts as active only when srtpCipher is present and not blank.
            assessment.set(MediaSecurityAssessment(transport != null, (transport?.members?.get("srtpCipher") as? String)?.isNotBlank() == true, fingerprint))
        }
    }; assessment.get() }
    /**
     * Returns the injected frame flow unchanged; it does not depend on the peer's state.
     */
    override fun microphoneAudio(): Flow<ShortArray> = micFrames
    /**
     * Each candidate goes to one collector only, and the flow completes when close closes the
     * channel.
     */
    override fun iceCandidates(): Flow<NativeIceCandidate> = candidates.receiveAsFlow()
    override fun connectionState(): StateFlow<MediaConnectionPhase> = phase.asStateFlow()
    /**
     * Enabling caps video at 250,000 bps, 15 fps and half resolution, and audio at 24,000 bps.
     * Disabling sets each field to null, which lifts the caps.
     */
    override suspend fun lowData(enabled: Boolean) = synchronized(guard) { ensureOpen(); peer.senders.forEach {
        val video = it.track()?.kind() == "video"; it.getParameters().apply { encodings.forEach { encoding ->
            encoding.maxBitrateBps = when { !enabled -> null; video -> 250_000; else -> 24_000 }; if (video) { encoding.maxFramerate = if (enabled) 15 else null; encoding.scaleResolutionDownBy = if (enabled) 2.0 else null }
        } }.let(it::setParameters)
    } }

    /**
     * Resumes createOffer or createAnswer with the SDP text, or with MEDIA_UNAVAILABLE on failure;
     * the set callbacks are ignored.
     */
    private fun observer(continuation: CancellableContinuation<String>) = object : SdpObserver {
        override fun onCreateSuccess(description: SessionDescription) { if (continuation.isActive) continuation.resume(description.description) }
        override fun onCreateFailure(error: String) { if (continuation.isActive) continuation.resumeWithException(CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE)) }
        override fun onSetSuccess() = Unit; override fun onSetFailure(error: String) = Unit
    }
    /**
     * A missing runtime permission becomes MEDIA_PERMISSION_REQUIRED instead of a native failure.
     */
    private fun permission(value: String) { if (context.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) throw CommunicationsException(CommunicationsFailure.MEDIA_PERMISSION_REQUIRED) }
    override fun close() { synchronized(guard) {
        // compareAndSet lets only the first caller tear down. Its return leaves close entirely, so
        // released also runs only once.
        if (!closed.compareAndSet(false, true)) return; localTrack.value = null
        // finally runs the disposals even if stopCapture throws. The peer is closed before the
        // tracks and sources it used are disposed.
        try { capturer?.stopCapture() } finally { capturer?.dispose(); texture?.dispose(); peer.setAudioRecording(false); peer.setAudioPlayout(false); peer.close(); peer.dispose(); audio?.dispose(); audioSource?.dispose(); video?.dispose(); videoSource?.dispose()
            // Closing the channel ends every iceCandidates flow.
            assessment.set(MediaSecurityAssessment(false, false, null)); phase.value = MediaConnectionPhase.CLOSED; candidates.close() }
    }; released(this) }
    override suspend fun microphone(enabled: Boolean) = synchronized(guard) { ensureOpen()
        if (enabled) permission(Manifest.permission.RECORD_AUDIO)
        // The audio source and track are created on the first enable only; nested try blocks
        // dispose whichever was created if addTrack fails.
        if (enabled && audio == null) { val source = factory.createAudioSource(MediaConstraints()); try {
            val newAudio = factory.createAudioTrack("saatva-audio", source)
            try { peer.addTrack(newAudio, listOf("saatva-media")); audioSource = source; audio = newAudio } catch (cause: Exception) { newAudio.dispose(); throw cause }
        } catch (cause: Exception) { source.dispose(); throw cause } }
        // Playout and the audio route are acquired once; disabling turns off the track and
        // recording but leaves playout running.
        audio?.setEnabled(enabled); peer.setAudioRecording(enabled); if (enabled && !playout) { audioRoute.acquire(); peer.setAudioPlayout(true); playout = true }
    }
}
