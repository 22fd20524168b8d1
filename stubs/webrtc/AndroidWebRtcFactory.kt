// Stands in for the project's AndroidWebRtcFactory (shared/services) in tests: the real one starts
// libwebrtc's native code (EGL, the audio device module, PeerConnectionFactory), which cannot load
// under Robolectric. Same name and members, on the test class path ahead of the app's own class, so
// AndroidCallMedia, LazyWebRtcFactory and AppCallService run unchanged over it. Its peers carry no
// media; the microphone is the flow below, which a test may feed with 16 kHz PCM frames.
package com.daldato.shared.services

import android.content.Context
import java.io.Closeable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.webrtc.EglBase
import org.webrtc.VideoTrack

class AndroidWebRtcFactory(
    context: Context,
    private val remoteVideo: (VideoTrack) -> Unit = {},
) : NativeWebRtcFactory, Closeable {
    val microphoneFrames = MutableSharedFlow<ShortArray>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val localTrack = MutableStateFlow<VideoTrack?>(null)
    val remoteTrack = MutableStateFlow<VideoTrack?>(null)
    // No track is ever published, so no renderer asks for the EGL context.
    val eglContext: EglBase.Context get() = throw UnsupportedOperationException("No EGL in the stand-in")

    /** The peers made so far, newest last. */
    val peers = mutableListOf<AndroidWebRtcPeer>()

    override fun create(servers: List<IceServer>): NativeWebRtcPeer =
        synchronized(peers) { AndroidWebRtcPeer(microphoneFrames).also { peers += it } }

    override fun close() = synchronized(peers) { peers.forEach(AndroidWebRtcPeer::close) }
}
