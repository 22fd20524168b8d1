package com.daldato.ui.navigation

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.daldato.shared.services.CommunicationRuntime
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * While registered with the process lifecycle, refreshes [runtime] each time the app comes back
 * to the foreground, so a session dropped in the background is reopened at once.
 */
internal class HeartbeatLifecycleObserver private constructor(
    private val runtime: CommunicationRuntime,
) : DefaultLifecycleObserver {
    private val scope = MainScope()

    override fun onStart(owner: LifecycleOwner) {
        scope.launch { runtime.refresh() }
    }

    /** Unregisters the observer and ends a refresh still running. */
    fun cancel() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        scope.cancel()
    }

    companion object {
        fun androidTracker(runtime: CommunicationRuntime) =
            HeartbeatLifecycleObserver(runtime).also { ProcessLifecycleOwner.get().lifecycle.addObserver(it) }
    }
}
