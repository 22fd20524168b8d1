package com.daldato.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * How the stepped flow is presented around the step content.
 */
fun interface OnboardingFrame {
    /**
     * A single abstract method, so a frame can be written as a lambda.
     */
    @Composable
    fun Frame(modifier: Modifier, content: @Composable () -> Unit)
}

/**
 * No default: the composition local is null unless a frame is provided.
 */
val LocalOnboardingFrame = staticCompositionLocalOf<OnboardingFrame?> { null }
