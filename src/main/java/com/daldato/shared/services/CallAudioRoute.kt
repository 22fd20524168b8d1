package com.daldato.shared.services

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build

/**
 * Switches the platform into [AudioManager.MODE_IN_COMMUNICATION] for the call's duration
 * and restores the previous mode on release; also handles the speakerphone override.
 */
class CallAudioRoute(context: Context) {
    private val audio = context.getSystemService(AudioManager::class.java)
    private var previousMode: Int? = null

    @Synchronized
    fun acquire() {
        // getSystemService may return null; every method is then a no-op.
        val audio = audio ?: return
        // Only the first acquire saves the mode, so a repeated acquire cannot overwrite the
        // original with MODE_IN_COMMUNICATION.
        if (previousMode == null) {
            previousMode = audio.mode
            audio.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    /**
     * Routes call audio to the loudspeaker or back to the call's default device.
     *
     * Android 12+ uses the communication-device APIs; older devices use the legacy
     * speakerphone switch.
     */
    @Synchronized
    fun speaker(on: Boolean) {
        val audio = audio ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (on) {
                // When no built-in speaker is listed, routing is left unchanged.
                audio.availableCommunicationDevices
                    .firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                    ?.let(audio::setCommunicationDevice)
            } else {
                audio.clearCommunicationDevice()
            }
        } else {
            @Suppress("DEPRECATION")
            audio.isSpeakerphoneOn = on
        }
    }

    @Synchronized
    fun release() {
        previousMode?.let { previous ->
            previousMode = null
            // Speaker is reset while still in communication mode, then the saved mode is restored;
            // the reentrant lock allows this nested call.
            speaker(false)
            audio?.mode = previous
        }
    }
}
