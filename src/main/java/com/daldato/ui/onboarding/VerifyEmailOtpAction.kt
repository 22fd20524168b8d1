package com.daldato.ui.onboarding

/** Asks the controller to verify the entered e-mail one-time code. */
internal suspend fun OnboardingController.verifyEmailOtpAction() {
    // Shares one controller call with verifyEmailOtpConfirmAction, so both buttons behave alike.
    verifyEmailOtp()
}
