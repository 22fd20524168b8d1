/*
 * Reports which call modes this device can offer and hands mobile calls to the system dialer. Both
 * app call modes always report unavailable; mobile calls depend on the telephony feature, and a
 * dial attempt either reaches a dialer activity or reports that none exists.
 */
package com.daldato.ui.calls

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.daldato.ui.localization.Strings

class AndroidCallLauncher(
    private val context: Context,
) : CallLauncher {

    /**
     * Checked once at construction; availability and startMobileCall both reuse this value.
     */
    private val hasTelephony = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    override fun availability(mode: CallMode): CallAvailability = when (mode) {
        CallMode.SAATVA_AUDIO, CallMode.SAATVA_VIDEO ->
            CallAvailability.Unavailable(Strings.app_calls_unavailable)
        CallMode.MOBILE ->
            if (hasTelephony) CallAvailability.Available
            else CallAvailability.Unavailable(Strings.mobile_call_no_telephony)
    }

    override fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult =
        CallLaunchResult.Unavailable(Strings.app_calls_unavailable)

    override fun startMobileCall(number: String): CallLaunchResult {
        if (!hasTelephony) return CallLaunchResult.Unavailable(Strings.mobile_call_no_telephony)
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
        // NEW_TASK is needed when context is not an Activity.
        val dial = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(dial)
            CallLaunchResult.HandedOffToPhoneApp
        } catch (e: ActivityNotFoundException) {
            // Telephony may be present while no installed activity handles the dial intent.
            CallLaunchResult.Unavailable(Strings.mobile_call_no_dialer)
        }
    }
}
