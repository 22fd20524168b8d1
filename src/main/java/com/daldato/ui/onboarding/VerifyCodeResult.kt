/*
 * Outcome of checking a code: either verified, or failed with one VerificationError.
 */
package com.daldato.ui.onboarding

sealed interface VerifyCodeResult {
    data object Verified : VerifyCodeResult
    data class Failed(val error: VerificationError) : VerifyCodeResult
}
