package com.daldato.shared.services

/** The exact terms and privacy revisions required by the alpha app. */
data class AlphaLegalRequirement(
    val termsVersion: String = AlphaLegalVersions.TERMS_VERSION,
    val termsRevision: Long = AlphaLegalVersions.TERMS_REVISION,
    val termsLocale: String = AlphaLegalVersions.TERMS_LOCALE,
    val privacyVersion: String = AlphaLegalVersions.PRIVACY_VERSION,
    val privacyRevision: Long = AlphaLegalVersions.PRIVACY_REVISION,
    val privacyLocale: String = AlphaLegalVersions.PRIVACY_LOCALE
)
