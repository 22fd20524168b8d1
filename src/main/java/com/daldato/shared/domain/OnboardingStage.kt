package com.daldato.shared.domain

/** The onboarding workflow stages. */
enum class OnboardingStage {
    /**
     * Declared in workflow order; reordering changes each stage's ordinal.
     */
    OTP_VERIFICATION,
    BASIC_IDENTITY,
    SETUP_AND_AGREEMENT,
    COMPLETE,
}
