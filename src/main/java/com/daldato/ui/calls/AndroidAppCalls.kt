package com.daldato.ui.calls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.CommunicationRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Android [AppCalls]: ensures RECORD_AUDIO (and CAMERA for video) before the call
 * starts.
 */
class AndroidAppCalls(
    runtime: CommunicationRuntime,
    private val scope: CoroutineScope,
    private val context: Context,
    private val request: suspend (Array<String>) -> Boolean,
) : RuntimeAppCalls(runtime, scope, true) {

    /**
     * Only the permissions not yet granted: RECORD_AUDIO always, CAMERA only for video. An empty
     * list means nothing has to be asked.
     */
    private fun needed(video: Boolean): List<String> =
        buildList {
            add(Manifest.permission.RECORD_AUDIO)
            if (video) add(Manifest.permission.CAMERA)
        }.filter { context.checkSelfPermission(it) !=
            PackageManager.PERMISSION_GRANTED }

    override suspend fun ensurePermissions(video: Boolean): Boolean {
        val missing = needed(video)
        return if (missing.isEmpty()) true
        else request(missing.toTypedArray())
    }

    override fun start(user: UserId, video: Boolean): Boolean {
        // Everything is granted, so start synchronously and return the result of super.start.
        if (needed(video).isEmpty()) return super.start(user, video)
        // Reject while a call is still in progress; otherwise the actual start
        // waits on the permission request, then goes through super.start.
        if (current.value?.stage?.let { it != AppCallStage.ENDED } == true) return false
        // True here means the start was scheduled, not that the call began. If the request is
        // refused, super.start is never called.
        scope.launch { if (ensurePermissions(video)) super.start(user, video) }
        return true
    }
}
