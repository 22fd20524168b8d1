package com.daldato.ui.onboarding

/**
 * Sent gives the seconds until a resend is allowed; expiry may be null.
 */
sealed interface EmailOtpRequestResult {
    /** [expiresInSeconds] is optional and may be null. */
    data class Sent(val resendAfterSeconds: Int, val expiresInSeconds: Int?) : EmailOtpRequestResult
    data class Failed(val error: EmailAuthError) : EmailOtpRequestResult
}
