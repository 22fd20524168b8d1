/*
 * Records one consent: the accepted terms and privacy documents by version, revision and locale,
 * plus acceptance time.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Decoding accepts input without applicationVersion, which then defaults to null.
 */
@Serializable
data class ServerConsent(
    val id: String,
    val termsVersion: String,
    val termsRevision: Long,
    val termsLocale: String,
    val privacyVersion: String,
    val privacyRevision: Long,
    val privacyLocale: String,
    val acceptedAt: Long,
    val applicationVersion: String? = null,
)
