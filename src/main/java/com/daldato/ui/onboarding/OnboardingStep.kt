package com.daldato.ui.onboarding

/** Where onboarding stands. */
enum class OnboardingStep { VERIFY, MOBILE, CONFIRM, PROFILE, SETUP }
