package com.daldato.ui.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Handles wake pushes by waking the notifier for a message or a call while the app runtime is inactive. */
class SaatvaPushService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Only wake-v1 payloads count, and nothing wakes while the runtime is active.
        if (message.data["t"] != "saatva-wake-v1" || AndroidPush.runtimeActive) return
        // Kind "m" wakes for a message, "c" for a call; any other kind is dropped.
        val call = when (message.data["k"]) {
            "m" -> false
            "c" -> true
            else -> return
        }
        AndroidNotifier(this).wake(call)
    }

    override fun onNewToken(installationId: String) = Unit
}
