package com.daldato.ui.calls

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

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

/**
 * Platform-provided call launcher.
 *
 * Shared UI never instantiates it; the host provides one through a
 * `CompositionLocalProvider`, and composables just ask for "a call of this
 * kind to these targets".
 *
 * The default below (when no host provides one) is [UnavailableCallLauncher].
 */
val LocalCallLauncher = staticCompositionLocalOf<CallLauncher> { UnavailableCallLauncher }

/**
 * Mapping from a phone number to a [CallTarget], or null when no host
 * provides one. The default matches nothing.
 */
val LocalPhoneNumberMatcher = staticCompositionLocalOf<PhoneNumberMatcher?> { null }

/** Localized label for a call-mode choice. */
fun callModeLabel(mode: CallMode): String = when (mode) {
    // No else branch, so a new CallMode will not compile until it has a label here.
    CallMode.SAATVA_AUDIO -> Strings.saatva_audio_call
    CallMode.SAATVA_VIDEO -> Strings.saatva_video_call
    CallMode.MOBILE -> Strings.mobile_call
}

/** One-line description for a call-mode choice. */
fun callModeDescription(mode: CallMode): String = when (mode) {
    // Exhaustive like callModeLabel, so every CallMode must also get a description.
    CallMode.SAATVA_AUDIO -> Strings.saatva_audio_call_desc
    CallMode.SAATVA_VIDEO -> Strings.saatva_video_call_desc
    CallMode.MOBILE -> Strings.mobile_call_desc
}

/** Icon for a call mode. */
fun callModeIcon(mode: CallMode): AppIcon = when (mode) {
    // Exhaustive as well, so every CallMode must have an icon.
    CallMode.SAATVA_AUDIO -> AppIcon.Calls
    CallMode.SAATVA_VIDEO -> AppIcon.Video
    CallMode.MOBILE -> AppIcon.Device
}

/**
 * The one-line message to show for a [result], or null when the launch
 * Started normally.
 */
fun launchResultMessage(result: CallLaunchResult): String? = when (result) {
    // Null means nothing to show, so callers can skip the message entirely.
    CallLaunchResult.Started -> null
    // Handing off to the phone app is not a failure, but the user still gets a notice.
    CallLaunchResult.HandedOffToPhoneApp -> Strings.mobile_call_handoff
    is CallLaunchResult.Unavailable -> result.reason
}
