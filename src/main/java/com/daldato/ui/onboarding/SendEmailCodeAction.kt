package com.daldato.ui.onboarding

/** Asks the controller to send the e-mail code. */
internal suspend fun OnboardingController.sendEmailCodeAction() {
    // Goes through the e-mail code methods, separate from the OTP methods above.
    sendEmailCode()
}
