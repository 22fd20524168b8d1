package com.daldato.ui.calls

/** The outcome of tapping Call / Call in app. Handed-off means control
 *  left the app for the phone app. */
sealed interface CallLaunchResult {
    data object Started : CallLaunchResult
    /**
     * Not a failure: the call goes on in the phone app.
     */
    data object HandedOffToPhoneApp : CallLaunchResult
    data class Unavailable(val reason: String) : CallLaunchResult
}
