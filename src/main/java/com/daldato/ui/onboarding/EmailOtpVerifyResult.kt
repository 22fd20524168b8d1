/*
 * Outcome of verifying a code: either a verified account session or a mapped UI error.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.VerifiedAccountSession

sealed interface EmailOtpVerifyResult {
    data class Verified(val session: VerifiedAccountSession) : EmailOtpVerifyResult
    data class Failed(val error: EmailAuthError) : EmailOtpVerifyResult
}
