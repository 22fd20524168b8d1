package com.daldato.ui.onboarding

/** Asks the controller to resend the e-mail one-time code. */
internal suspend fun OnboardingController.resendEmailOtpAction() {
    // Same as requestEmailOtpAction's path but calls the controller's resend method instead.
    resendEmailOtp()
}
