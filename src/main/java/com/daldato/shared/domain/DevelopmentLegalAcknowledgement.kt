/*
 * Holds one record of a legal action taken on a document within a development session,
 * timestamped, with an optional application version.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

data class DevelopmentLegalAcknowledgement(
    val sessionReference: DevelopmentLegalSessionReference,
    val document: LegalDocument,
    val action: LegalAction,
    val acceptedAt: Instant,
    val applicationVersion: String?,
)
