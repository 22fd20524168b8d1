package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

/** Defaults to null when no implementation is provided. */
val LocalEmailOtpAccountSignIn = staticCompositionLocalOf<EmailOtpAccountSignIn?> { null }
