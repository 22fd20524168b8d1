package com.daldato.ui.onboarding

/** Asks the controller to send an e-mail one-time code. */
internal suspend fun OnboardingController.requestEmailOtpAction() {
    // Shares one controller call with requestEmailOtpRetryAction, so changing it affects both
    // entry points.
    requestEmailOtp()
}
