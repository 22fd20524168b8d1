/*
 * Passes mobile-network calls and availability to base and handles in-app calls through calls.
 * In-app audio is always reported available, while video depends on calls.videoSupported.
 */
package com.daldato.ui.calls

import com.daldato.ui.localization.Strings

/** Delegates mobile calls to [base] and routes app calls through [calls]. */
class AppCallLauncher(
    private val base: CallLauncher,
    private val calls: AppCalls
) : CallLauncher {
    override val supportsMobileNetwork: Boolean get() = base.supportsMobileNetwork
    override fun availability(mode: CallMode): CallAvailability = when (mode) {
        CallMode.MOBILE -> base.availability(mode)
        CallMode.SAATVA_AUDIO -> CallAvailability.Available
        CallMode.SAATVA_VIDEO -> if (calls.videoSupported) {
            CallAvailability.Available
        } else {
            CallAvailability.Unavailable(Strings.app_video_unavailable)
        }
    }

    override fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult {
        if (video && !calls.videoSupported) {
            return CallLaunchResult.Unavailable(Strings.app_video_unavailable)
        }
        // Drops self and duplicates, so a target of self plus one user yields that user. Zero or
        // several other users fail as not one-to-one.
        val peer = target.userIds.filter { it != calls.self }.distinct().singleOrNull()
            ?: return CallLaunchResult.Unavailable(Strings.app_calls_one_to_one)
        // A false from start is reported as a call already in progress.
        return if (calls.start(peer, video)) CallLaunchResult.Started
        else CallLaunchResult.Unavailable(Strings.app_call_in_progress)
    }

    override fun startMobileCall(number: String): CallLaunchResult = base.startMobileCall(number)
}
