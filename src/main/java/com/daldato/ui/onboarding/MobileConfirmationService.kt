package com.daldato.ui.onboarding

import com.daldato.shared.domain.ContactVerificationStatus

/**
 * Mobile number confirmation.
 */
interface MobileConfirmationService {
    /** Starts confirmation of [e164]; returns whether it succeeded. */
    suspend fun confirm(e164: String): Boolean

    /** Returns the current contact verification status. */
    suspend fun status(): ContactVerificationStatus?
}
