package com.daldato.ui.legal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.shared.domain.LegalCatalog
import com.daldato.shared.domain.LegalDocument as DomainLegalDocument
import com.daldato.shared.domain.LegalDocumentContent
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.ReadableLegalDocumentSource
import com.daldato.ui.onboarding.OnboardingBinding

class SharedLegalPolicy(
    override val source: LegalDocumentSource,
    private val onboarding: OnboardingBinding?,
) : LegalPolicy {
    private var documents by mutableStateOf<List<DomainLegalDocument>>(emptyList())
    private var content by mutableStateOf<Map<LegalDocumentId, LegalDocumentContent>>(emptyMap())

    override suspend fun refresh() {
        // A failed state or source result becomes an empty list instead of an error.
        documents = if (onboarding != null) {
            // Only documents whose public URL matches the one the binding reports are kept.
            onboarding.state().getOrNull()?.documents?.mapNotNull { it.document }.orEmpty()
                .filter { document -> onboarding.legalUrl(document.id).getOrNull() == document.publicUrl }
        } else {
            source.current().getOrNull()?.documents.orEmpty()
        }
        val readableSource = source as? ReadableLegalDocumentSource
        // A source that cannot read gives no content, so text stays null while version and URL
        // still show.
        content = if (readableSource == null) {
            emptyMap()
        } else {
            // Loaded content is dropped when it belongs to a different document revision.
            documents.mapNotNull { document ->
                readableSource.read(document.id).getOrNull()
                    ?.takeIf { loaded -> loaded.document == document }
                    ?.let { loaded -> document.id to loaded }
            }.toMap()
        }
    }

    /**
     * Matches on the id's name, so a document missing from the last refresh yields null.
     */
    override fun published(document: LegalDocument): PublishedLegalDocument? =
        documents.firstOrNull { presented -> presented.id.name == document.name }?.let { presented ->
            val item = content[presented.id]
            // Content text lands in exactly one field: developmentText when the item is marked
            // development, bundledText otherwise. Both stay null when no content was loaded.
            PublishedLegalDocument(
                document = document,
                version = presented.version,
                url = presented.publicUrl,
                developmentText = item?.text?.takeIf { item.development },
                bundledText = item?.text?.takeUnless { item.development },
            )
        }
}
