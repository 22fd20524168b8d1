/*
 * Describes one published, localized version of a legal document as serializable metadata, without
 * its text.
 */
package com.daldato.shared.domain

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * When omitted, minimumRevision copies revision, so a document with revision 3 gets
 * minimumRevision 3.
 */
@Serializable
data class LegalDocument(
    val id: LegalDocumentId,
    val version: String,
    val revision: Long,
    val effectiveOn: LocalDate,
    val publicUrl: String,
    val locale: String,
    val explicitAcceptanceRequired: Boolean,
    val acknowledgementRequired: Boolean = true,
    val minimumRevision: Long = revision,
)
