/*
 * Builds one Android WebRTC peer connection factory and hands out peers that share its EGL
 * context, audio device module, audio route and microphone flow. Construction fails with
 * MEDIA_PERMISSION_REQUIRED unless audio recording permission is granted. Microphone samples go
 * into a shared flow, and the local and remote video tracks are published through state flows that
 * every peer shares. Peers live in a set whose lock also guards the closed flag. When the last
 * peer closes, both tracks reset and the audio route is released, while close() shuts the
 * remaining peers and then frees the native objects.
 */
package com.daldato.shared.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.io.Closeable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.Logging
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

class AndroidWebRtcFactory(
    context: Context,
    private val remoteVideo: (VideoTrack) -> Unit = {},
) : NativeWebRtcFactory, Closeable {
    private val context = context.applicationContext

    init {
        // Initializers run in declaration order, so failing here throws before any EGL, audio or
        // factory object is allocated.
        if (this.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) throw CommunicationsException(CommunicationsFailure.MEDIA_PERMISSION_REQUIRED)
    }

    private val eglBase: EglBase = EglBase.create()
    // With 64 extra slots and DROP_OLDEST, tryEmit never suspends or fails, so a slow collector
    // loses the oldest frames instead of stalling audio capture.
    val microphoneFrames = MutableSharedFlow<ShortArray>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val audio = JavaAudioDeviceModule.builder(this.context).setUseHardwareAcousticEchoCanceler(true).setUseHardwareNoiseSuppressor(true).setSamplesReadyCallback { sample ->
        // Only 16-bit PCM samples are forwarded to the microphone flow.
        if (sample.audioFormat != 2) return@setSamplesReadyCallback
        // Any exception from the conversion is swallowed so it cannot escape into the audio device
        // module's callback.
        runCatching { microphoneFrames.tryEmit(pcm16kMono(sample.data, sample.sampleRate, sample.channelCount)) }
    }.createAudioDeviceModule()
    // This set is also the lock for closed and for the reset done when the last peer leaves.
    private val owned = mutableSetOf<AndroidWebRtcPeer>()
    private var closed = false
    private val audioRoute = CallAudioRoute(this.context)
    val localTrack = MutableStateFlow<VideoTrack?>(null)
    val remoteTrack = MutableStateFlow<VideoTrack?>(null)

    init {
        // This must run before the factory builder below, which the declaration order guarantees.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(this.context).createInitializationOptions(),
        )
        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)
    }

    private val factory: PeerConnectionFactory = PeerConnectionFactory.builder().setAudioDeviceModule(audio).setVideoEncoderFactory(
        DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true),
    ).setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext)).createPeerConnectionFactory()

    val eglContext: EglBase.Context get() = eglBase.eglBaseContext

    override fun create(servers: List<IceServer>): NativeWebRtcPeer = synchronized(owned) {
        // After close(), creating a peer throws IllegalStateException.
        check(!closed)
        val onRemote: (VideoTrack) -> Unit = { track -> remoteTrack.value = track; remoteVideo(track) }
        // Only when the set becomes empty are both track flows cleared and the shared audio route
        // released.
        val onClosed: (AndroidWebRtcPeer) -> Unit = { peer -> synchronized(owned) { owned -= peer; if (owned.isEmpty()) { localTrack.value = null; remoteTrack.value = null; audioRoute.release() } } }
        AndroidWebRtcPeer(context, factory, eglBase.eglBaseContext, servers, onRemote, localTrack, audioRoute, microphoneFrames, onClosed).also { owned += it }
    }

    override fun close() {
        // The snapshot and clear happen under the lock, and a second call returns here, so
        // disposal runs once.
        val peers = synchronized(owned) { if (closed) return; closed = true; owned.toList().also { owned.clear() } }
        // The finally block frees the factory, audio module and EGL even if closing a peer throws.
        try { peers.forEach(AndroidWebRtcPeer::close) } finally { factory.dispose(); audio.release(); eglBase.release() }
    }
}
