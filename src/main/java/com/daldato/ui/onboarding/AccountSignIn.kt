package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Provides the [GoogleAccountSignIn] to the onboarding account step. Null default — callers supply
 * one at the composition root.
 */
val LocalGoogleAccountSignIn = staticCompositionLocalOf<GoogleAccountSignIn?> { null }

/**
 * Provides the [MobileConfirmationService] to the onboarding account step. Null default — callers
 * supply one at the composition root.
 */
val LocalMobileConfirmation = staticCompositionLocalOf<MobileConfirmationService?> { null }

/**
 * Provides an [OnboardingBinding] provider set up at the composition root. Null default.
 */
val LocalOnboardingBindingProvider = staticCompositionLocalOf<(() -> OnboardingBinding?)?> { null }

/**
 * "+<dial> <national, non-digits stripped>" for the confirm-screen copy. A 10-digit +91 number
 * renders split in two groups of five, e.g. "+91 98765 43210".
 */
fun formatMobileForConfirmation(dial: DialCode, national: String): String {
    // Strips spaces, dashes and any plus sign, so "98765-43210" yields ten digits.
    val digits = national.filter { it.isDigit() }
    // Only +91 with exactly ten digits is split five-five. Any other length or dial code prints
    // the digits ungrouped, e.g. "+44 2071234567".
    return if (dial.code == "91" && digits.length == 10) {
        "+91 ${digits.substring(0, 5)} ${digits.substring(5)}"
    } else {
        "+${dial.code} $digits"
    }
}
