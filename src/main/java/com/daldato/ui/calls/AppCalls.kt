package com.daldato.ui.calls

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.StateFlow

/** The app-wide call surface; null when none is provided. */
val LocalAppCalls = staticCompositionLocalOf<AppCalls?> { null }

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
    val self: UserId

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
