package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Sends and verifies an email OTP for account sign-in.
 */
interface EmailOtpAccountSignIn {
    /**
     * mobileE164 is in E.164 form: leading plus, country code, then number.
     */
    suspend fun requestOtp(email: String, mobileE164: String): EmailOtpRequestResult
    suspend fun verifyOtp(code: String): EmailOtpVerifyResult

    /** Local completion diagnostics; does nothing by default. */
    fun diagnostic(stage: String) {}
}

/** Defaults to null when no implementation is provided. */
val LocalEmailOtpAccountSignIn = staticCompositionLocalOf<EmailOtpAccountSignIn?> { null }
