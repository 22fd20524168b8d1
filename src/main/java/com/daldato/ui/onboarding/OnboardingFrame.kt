package com.daldato.ui.onboarding

import androidx.compose.runtime.Composable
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
