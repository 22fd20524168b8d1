package com.daldato.ui.onboarding

/**
 * The OTP transport used by the verification flow.
 */
interface VerificationService {
    /** Whether the verification backend can be used. */
    val isAvailable: Boolean
    /** Send a code to [destination] over [channel]. */
    suspend fun sendCode(channel: VerificationChannel, destination: String): SendCodeResult
    /** Verify [code] for [destination] over [channel]. */
    suspend fun verifyCode(
        channel: VerificationChannel,
        destination: String,
        code: String,
    ): VerifyCodeResult
}
