@file:JvmName("OnboardingFrameKt")

package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * No default: the composition local is null unless a frame is provided.
 */
val LocalOnboardingFrame = staticCompositionLocalOf<OnboardingFrame?> { null }
