package com.daldato.ui.onboarding

/** Requests the e-mail one-time code again from a second entry point of the step. */
internal suspend fun OnboardingController.requestEmailOtpRetryAction() {
    // Does exactly what requestEmailOtpAction does: the same requestEmailOtp call.
    requestEmailOtp()
}
