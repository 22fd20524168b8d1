package com.daldato.ui.notifications

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/**
 * Only push entry point; it gives up quietly when Firebase options are incomplete.
 */
object AndroidPush {
    @Volatile
    var runtimeActive = false

    val configured: Boolean
        get() = listOf("", "", "", "").all { it.isNotEmpty() }

    /**
     * Null unless all options are set; an existing default app is reused, so initializeApp only
     * runs once.
     */
    private fun app(context: Context): FirebaseApp? {
        if (!configured) return null
        return FirebaseApp.getApps(context).firstOrNull { it.name == FirebaseApp.DEFAULT_APP_NAME }
            ?: FirebaseApp.initializeApp(
                context.applicationContext,
                FirebaseOptions.Builder()
                    .setProjectId("")
                    .setApplicationId("")
                    .setApiKey("")
                    .setGcmSenderId("")
                    .build(),
            )
    }

    /** Registers this installation with Firebase and hands its id to [register]; false on any failure. */
    suspend fun enable(context: Context, register: suspend (String) -> Result<Boolean>): Boolean = runCatching {
        if (app(context) == null) return@runCatching false
        // Awaited so token registration completes before the installation id is passed on.
        FirebaseMessaging.getInstance().apply { isAutoInitEnabled = true }.token.await()
        val installation = FirebaseInstallations.getInstance().id.await()
        // A failed Result is rethrown so runCatching turns it into false.
        register(installation).getOrThrow()
    }.getOrDefault(false)
}
