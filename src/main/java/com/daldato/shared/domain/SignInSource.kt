package com.daldato.shared.domain

object SignInSource {
    /**
     * Compared by exact string match; any other source, including null, never counts as verified.
     */
    const val EMAIL_OTP = "EMAIL_OTP"
    const val GOOGLE_OIDC = "GOOGLE_OIDC"

    // A verified email counts for OTP sign-in; Google sign-in also needs a verified provider.
    fun verified(contacts: AccountContactVerification, emailSource: String?): Boolean =
        (contacts.email == ContactVerificationStatus.VERIFIED && contacts.provider == ContactVerificationStatus.VERIFIED && emailSource == GOOGLE_OIDC) ||
            (contacts.email == ContactVerificationStatus.VERIFIED && emailSource == EMAIL_OTP)
}
