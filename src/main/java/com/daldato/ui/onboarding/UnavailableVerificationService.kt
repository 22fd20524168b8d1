package com.daldato.ui.onboarding

/**
 * Default [VerificationService]: never sends or accepts a code and always reports the flow
 * unavailable.
 */
object UnavailableVerificationService : VerificationService {
    /**
     * Both calls return SERVICE_UNAVAILABLE without using the channel, destination or code.
     */
    override val isAvailable: Boolean = false

    override suspend fun sendCode(channel: VerificationChannel, destination: String): SendCodeResult =
        SendCodeResult.Failed(VerificationError.SERVICE_UNAVAILABLE)

    override suspend fun verifyCode(
        channel: VerificationChannel,
        destination: String,
        code: String
    ): VerifyCodeResult = VerifyCodeResult.Failed(VerificationError.SERVICE_UNAVAILABLE)
}
