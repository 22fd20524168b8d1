/*
 * Builds the legal-document catalog from string settings, by default the process environment. For
 * each LegalDocumentId entry it reads keys named SAATVA_LEGAL_<name>_<field>, turns them into a
 * LegalDocument and validates it against the configured mode. Any failure produces a failed Result
 * instead of a thrown exception.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalCatalog
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import kotlinx.datetime.LocalDate

class EnvironmentLegalDocuments(
    private val values: () -> Map<String, String> = { System.getenv() },
    val mode: LegalConfigurationMode = LegalConfigurationMode.PRODUCTION,
) : LegalDocumentSource {
    override suspend fun current(): Result<LegalCatalog> = try {
        // The settings are read once, so every document comes from the same snapshot.
        val read = values()
        Result.success(
            LegalCatalog(
                LegalDocumentId.entries.map { id ->
                    val prefix = "SAATVA_LEGAL_${id.name}_"
                    // Missing or blank settings make the whole catalog unavailable.
                    fun required(key: String): String = read[prefix + key]?.takeIf { it.isNotBlank() }
                        ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
                    // Revision is parsed first because it is the fallback minimum: with REVISION
                    // "3" and no MINIMUM_REQUIRED_REVISION, minimumRevision becomes 3; non-numeric
                    // text throws and fails the catalog.
                    val revision = required("REVISION").toLong()
                    LegalDocument(
                        id = id,
                        version = required("VERSION"),
                        revision = revision,
                        effectiveOn = LocalDate.parse(required("EFFECTIVE_DATE")),
                        publicUrl = required("URL"),
                        locale = required("LOCALE"),
                        explicitAcceptanceRequired = required("EXPLICIT_ACCEPTANCE_REQUIRED").toBooleanStrict(),
                        acknowledgementRequired = true,
                        minimumRevision = read[prefix + "MINIMUM_REQUIRED_REVISION"]?.toLong() ?: revision
                    ).also { LegalDocumentValidation.validate(it, mode) }
                },
            )
        )
    } catch (e: Exception) {
        // Parse errors, missing keys and validation errors all become DOCUMENTS_UNAVAILABLE, and
        // the original exception is discarded.
        Result.failure(OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE))
    }
}
