package com.daldato.ui.onboarding

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.ui.localization.Strings

/**
 * Composition seams for the verification flow, plus the UI copy for verification errors.
 */

/** Account e-mail verification provided to the flow; `null` when none is provided. */
val LocalAccountEmailVerification: ProvidableCompositionLocal<AccountEmailVerification?> =
    staticCompositionLocalOf { null }

/** Verification transport seam — defaults to `UnavailableVerificationService`. */
val LocalVerificationService: ProvidableCompositionLocal<VerificationService> =
    staticCompositionLocalOf { UnavailableVerificationService }

/** Build-info seam; defaults to a non-debug build. */
val LocalBuildInfo: ProvidableCompositionLocal<BuildInfo> =
    staticCompositionLocalOf { BuildInfo(false) }

/** UI copy for a `VerificationError`. */
fun verificationErrorText(error: VerificationError): String = when (error) {
    // No else branch: as an expression, this when must cover every VerificationError value. Adding
    // a new value therefore stops compilation until it is given its own copy here, so no error can
    // reach the UI without text.
    VerificationError.INVALID_DESTINATION -> Strings.verify_err_destination
    VerificationError.INVALID_CODE -> Strings.verify_err_code
    VerificationError.EXPIRED_CODE -> Strings.verify_err_expired
    VerificationError.TOO_MANY_ATTEMPTS -> Strings.verify_err_attempts
    VerificationError.RATE_LIMITED -> Strings.verify_err_rate
    VerificationError.NETWORK -> Strings.verify_err_network
    VerificationError.SERVICE_UNAVAILABLE -> Strings.verify_err_unavailable
}
