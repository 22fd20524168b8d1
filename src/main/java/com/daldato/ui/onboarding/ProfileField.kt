package com.daldato.ui.onboarding

/**
 * A control on the profile screen.
 */
enum class ProfileField { PHOTO, DISPLAY_NAME, MY_THOUGHT, LANGUAGE, CONTINUE }
