package com.daldato.ui.onboarding

/** The channels a user can verify. */
enum class VerificationChannel { MOBILE, EMAIL }
