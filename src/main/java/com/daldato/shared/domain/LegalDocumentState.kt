/*
 * Groups one legal document's id, optional content, status, latest acceptance and satisfied flag.
 */
package com.daldato.shared.domain

data class LegalDocumentState(
    val id: LegalDocumentId,
    val document: LegalDocument?,
    val status: LegalStatus,
    val latestAcceptance: LegalAcceptance?,
    val satisfied: Boolean,
)
