package com.daldato.ui.calls

/**
 * Checking availability first does not replace handling Unavailable, which both start methods can
 * still return.
 */
interface CallLauncher {
    /** Whether a call in the given mode can start right now. */
    fun availability(mode: CallMode): CallAvailability

    /** Hand a call to the device's own dialer. */
    fun startMobileCall(number: String): CallLaunchResult

    /** Start an in-app call. */
    fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult

    /** True when this device can place a call on the mobile network. */
    val supportsMobileNetwork: Boolean get() = true
}
