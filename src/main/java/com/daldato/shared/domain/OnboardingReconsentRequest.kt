/*
 * Serializable request carrying the terms and privacy version, revision and locale, plus an
 * optional application version.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingReconsentRequest(
    val termsVersion: String,
    val termsRevision: Long,
    val termsLocale: String,
    val privacyVersion: String,
    val privacyRevision: Long,
    val privacyLocale: String,
    val applicationVersion: String? = null,
)
