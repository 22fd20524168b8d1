package com.daldato.ui.onboarding

/** Asks the controller to verify the entered e-mail code. */
internal suspend fun OnboardingController.verifyEmailCodeAction() {
    // Calls verifyEmailCode, separate from verifyEmailOtp on the OTP path.
    verifyEmailCode()
}
