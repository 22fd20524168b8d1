/*
 * Serializable request pairing a mobile number with the terms and privacy versions, revisions and
 * locales being confirmed.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingConfirmationRequest(
    val mobileE164: String,
    val termsVersion: String,
    val termsRevision: Long,
    val termsLocale: String,
    val privacyVersion: String,
    val privacyRevision: Long,
    val privacyLocale: String,
    val applicationVersion: String? = null,
) {
    /**
     * Fixed text keeps the phone number out of logs.
     */
    override fun toString(): String = "OnboardingConfirmationRequest(redacted)"
}
