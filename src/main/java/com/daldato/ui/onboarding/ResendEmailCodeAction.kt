package com.daldato.ui.onboarding

/** Asks the controller to resend the e-mail code. */
internal suspend fun OnboardingController.resendEmailCodeAction() {
    // Calls resendEmailCode, separate from resendEmailOtp on the OTP path.
    resendEmailCode()
}
