package com.daldato.shared.services

import com.daldato.shared.domain.LegalDocument
import com.squareup.sqldelight.TransactionWithoutReturn
import java.util.UUID

/**
 * Runs inside a transaction, so any failed require aborts the whole catalog sync.
 */
internal class CatalogTransaction(
    private val service: OnboardingService,
    private val current: List<LegalDocument>,
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        val rows = service.q.selectLegalDocuments().executeAsList()
        current.forEach { document ->
            val matching = rows.filter { it.document_id == document.id.name && it.locale == document.locale }
            // A stored revision newer than the supplied one means the catalog went backwards
            matching.forEach {
                require(it.revision <= document.revision) { "Legal catalog rollback" }
            }
            // A stored revision cannot change: every field must equal the supplied document,
            // compared in the same stored encoding.
            val existing = matching.singleOrNull { it.revision == document.revision }
            if (existing != null) {
                require(
                    existing.version == document.version &&
                        existing.effective_on == document.effectiveOn.toString() &&
                        existing.public_url == document.publicUrl &&
                        existing.explicit_acceptance_required == service.flag(document.explicitAcceptanceRequired) &&
                        existing.acknowledgement_required == service.flag(document.acknowledgementRequired) &&
                        existing.minimum_revision == document.minimumRevision,
                ) { "Published legal revision changed" }
            } else {
                // A new revision may not reuse a version string already stored for this id and
                // locale.
                require(matching.none { it.version == document.version })
                service.q.insertLegalDocument(
                    UUID.randomUUID().toString(),
                    document.id.name,
                    document.revision,
                    document.version,
                    document.effectiveOn.toString(),
                    document.publicUrl,
                    document.locale,
                    service.flag(document.explicitAcceptanceRequired),
                    service.flag(document.acknowledgementRequired),
                    document.minimumRevision,
                )
            }
        }
    }
}
