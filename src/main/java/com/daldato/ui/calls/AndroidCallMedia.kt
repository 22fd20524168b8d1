/*
 * Bridges a lazily created WebRTC factory into Compose call UI. Building the factory through
 * native publishes it to opened. Until then, hasVideo reports false and Render draws nothing.
 * Render attaches the local or remote track to a SurfaceViewRenderer and ties its sink and release
 * to the composition.
 */
package com.daldato.ui.calls

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.daldato.shared.services.AndroidWebRtcFactory
import com.daldato.shared.services.LazyWebRtcFactory
import com.daldato.ui.calling.CallVideoRenderer
import kotlinx.coroutines.flow.MutableStateFlow
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

/**
 * Owns the call stack's [AndroidWebRtcFactory], created on first access.
 */
class AndroidCallMedia(context: Context) : CallVideoRenderer {
    /**
     * Stays null until native first builds the factory, so composables collecting it recompose
     * once media exists.
     */
    internal val opened = MutableStateFlow<AndroidWebRtcFactory?>(null)

    /** Lazily creates the factory and publishes it to [opened]. */
    internal val native: LazyWebRtcFactory = LazyWebRtcFactory {
        AndroidWebRtcFactory(context.applicationContext).also { opened.value = it }
    }

    @Composable
    override fun hasVideo(remote: Boolean): Boolean {
        val media = opened.collectAsState().value ?: return false
        return (if (remote) media.remoteTrack else media.localTrack)
            .collectAsState().value != null
    }

    @Composable
    override fun Render(remote: Boolean, modifier: Modifier) {
        val media = opened.collectAsState().value ?: return
        val track = (if (remote) media.remoteTrack else media.localTrack)
            .collectAsState().value ?: return

        val context = LocalContext.current
        // Keyed on media and remote, so a new factory or side gets a renderer initialized against
        // that factory's EGL context.
        val renderer = remember(media, remote) {
            SurfaceViewRenderer(context).apply {
                init(media.eglContext, null)
                setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                setMirror(!remote) // self-view like a camera preview
                setEnableHardwareScaler(true)
                if (!remote) setZOrderMediaOverlay(true)
            }
        }
        // Keyed on both, so a changed track or renderer detaches the old sink before attaching the
        // new one.
        DisposableEffect(track, renderer) {
            track.addSink(renderer)
            onDispose { track.removeSink(renderer) }
        }
        DisposableEffect(renderer) {
            onDispose { renderer.release() }
        }

        // AndroidView runs its factory once, so keying on renderer recreates the view when a new
        // renderer is remembered.
        key(renderer) {
            AndroidView(factory = { renderer }, modifier = modifier)
        }
    }
}
