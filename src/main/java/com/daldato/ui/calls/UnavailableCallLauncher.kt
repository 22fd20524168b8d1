package com.daldato.ui.calls

import com.daldato.ui.localization.Strings

/**
 * Degrades gracefully where a platform has no call target.
 *
 * Every mode reports unavailable with a user-facing reason, distinguishing
 * "phone cannot place a call" from app calls being unavailable.
 */
object UnavailableCallLauncher : CallLauncher {
    override fun availability(mode: CallMode): CallAvailability =
        when (mode) {
            // Only MOBILE gets the phone reason. Every other mode, including any added later,
            // reports that app calls are unavailable.
            CallMode.MOBILE -> CallAvailability.Unavailable(Strings.mobile_call_unsupported)
            else ->
                CallAvailability.Unavailable(Strings.app_calls_unavailable)
        }

    /**
     * The target and video flag are ignored, and the result is always unavailable.
     */
    override fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult =
        CallLaunchResult.Unavailable(Strings.app_calls_unavailable)

    override fun startMobileCall(number: String): CallLaunchResult =
        CallLaunchResult.Unavailable(Strings.mobile_call_unsupported)
}
