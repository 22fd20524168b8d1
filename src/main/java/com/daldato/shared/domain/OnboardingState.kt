package com.daldato.shared.domain

import kotlinx.datetime.Instant

/**
 * Data-class equality compares every field, so states differing only in failure, contacts or
 * signInVerified are unequal.
 */
data class OnboardingState(
    val stage: OnboardingStage,
    val legallyComplete: Boolean,
    val documents: List<LegalDocumentState>,
    val firstCompletedAt: Instant?,
    val failure: OnboardingFailure? = null,
    /**
     * Phone/email verification state. Defaults to a fresh AccountContactVerification.
     */
    val contacts: AccountContactVerification = AccountContactVerification(),
    /**
     * The email this account has verified. Null when no email is verified.
     */
    val verifiedEmail: String? = null,
    /**
     * True only once sign-in has been verified.
     */
    val signInVerified: Boolean = false,
)
