@file:JvmName("OnboardingControllerKt")

package com.daldato.ui.onboarding

/**
 * Profile fields in order, with `Continue` last.
 */
val PROFILE_FIELD_ORDER = listOf(
    ProfileField.PHOTO,
    ProfileField.DISPLAY_NAME,
    ProfileField.MY_THOUGHT,
    ProfileField.LANGUAGE,
    ProfileField.CONTINUE,
)
