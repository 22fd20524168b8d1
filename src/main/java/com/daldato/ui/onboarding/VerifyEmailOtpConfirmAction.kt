package com.daldato.ui.onboarding

/** Verifies the e-mail one-time code from the confirm button. */
internal suspend fun OnboardingController.verifyEmailOtpConfirmAction() {
    // Does exactly what verifyEmailOtpAction does: the same verifyEmailOtp call.
    verifyEmailOtp()
}
