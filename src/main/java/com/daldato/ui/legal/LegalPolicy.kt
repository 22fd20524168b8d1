/*
 * Looks up published legal documents and reloads them; source defaults to null.
 */
package com.daldato.ui.legal

import com.daldato.shared.domain.LegalDocumentSource

interface LegalPolicy {
    val source: LegalDocumentSource? get() = null
    fun published(document: LegalDocument): PublishedLegalDocument?
    suspend fun refresh()
}
