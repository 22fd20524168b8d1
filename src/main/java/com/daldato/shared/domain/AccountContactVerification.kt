/*
 * Derives account-level verification from per-channel statuses; the defaults describe an account
 * with mobile verification required and nothing else provided.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public data class AccountContactVerification(
    val mobile: ContactVerificationStatus = ContactVerificationStatus.REQUIRED,
    val email: ContactVerificationStatus = ContactVerificationStatus.NOT_PROVIDED,
    val pendingMobile: ContactVerificationStatus? = null,
    val pendingEmail: ContactVerificationStatus? = null,
    val provider: ContactVerificationStatus = ContactVerificationStatus.NOT_PROVIDED,
) {
    /**
     * Any one VERIFIED channel suffices; the pending statuses are ignored.
     */
    public val accountVerified: Boolean
        get() =
            provider == ContactVerificationStatus.VERIFIED ||
                mobile == ContactVerificationStatus.VERIFIED ||
                email == ContactVerificationStatus.VERIFIED

    /**
     * A non-null pendingEmail blocks onboarding, whatever its status.
     */
    public val allowsOnboarding: Boolean
        get() = accountVerified && pendingEmail == null
}
