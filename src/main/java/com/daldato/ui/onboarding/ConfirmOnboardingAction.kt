package com.daldato.ui.onboarding

/** Confirms onboarding from the confirm step. */
internal suspend fun OnboardingController.confirmOnboardingAction() {
    // Runs in the caller's coroutine, and any exception from the controller reaches the caller.
    confirmOnboarding()
}
