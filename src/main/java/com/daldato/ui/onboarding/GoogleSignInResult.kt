/*
 * Google sign-in outcome, keeping cancellation apart from failures that carry a VerificationError.
 */
package com.daldato.ui.onboarding

sealed interface GoogleSignInResult {
    data object SignedIn : GoogleSignInResult
    data object Cancelled : GoogleSignInResult
    data class Failed(val error: VerificationError) : GoogleSignInResult
}
