/*
 * Serves the terms and privacy documents for development builds from a loader function, validating
 * them again on every request. documents() reads catalog.properties, loads each body, checks size,
 * encoding, dates, locale and a SHA-256 digest, and remembers each version's digest in memory.
 * current() and read() run this on the IO dispatcher and turn any failure into
 * DOCUMENTS_UNAVAILABLE.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalCatalog
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentContent
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.ReadableLegalDocumentSource
import java.io.StringReader
import java.security.MessageDigest
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * When enabled is false every call fails, and a null result from load is treated as a missing
 * resource.
 */
class DevelopmentLegalDocuments(
    private val enabled: Boolean,
    private val load: (String) -> ByteArray?,
    private val now: () -> Instant = { Clock.System.now() },
) : ReadableLegalDocumentSource {
    // Digest first seen for each document version; content of a version must not change.
    private val seen = mutableMapOf<Pair<LegalDocumentId, String>, String>()

    // Synchronized so that concurrent calls read and write seen one at a time.
    @Synchronized
    private fun documents(): List<LegalDocumentContent> {
        if (!enabled) throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
        val bytes = load("catalog.properties") ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
        require(bytes.size in 1..16_384)
        val metadata = Properties().apply {
            // Malformed UTF-8 is rejected, and a leading byte-order mark is dropped before
            // parsing.
            load(StringReader(bytes.decodeToString(throwOnInvalidSequence = true).removePrefix("\uFEFF")))
        }
        return LegalDocumentId.entries.map { id ->
            val prefix = "${id.name.lowercase()}."
            // Keys carry the lowercased enum name as a prefix, so TERMS reads terms.version,
            // terms.sha256 and so on.
            fun value(key: String) =
                metadata.getProperty(prefix + key)?.takeIf { it.isNotBlank() }
                    ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
            val version = value("version")
            val revision = value("revision").toLong()
            require(version.length in 1..80 && version.none(Char::isISOControl))
            // The revision is parsed as a Long but must fit in a positive Int, so 0 or 2147483648
            // fail.
            require(revision in 1L..Int.MAX_VALUE)
            val effectiveDate = LocalDate.parse(value("effective_date"))
            // A document whose effective date is after today's UTC date is rejected.
            require(effectiveDate <= now().toLocalDateTime(TimeZone.UTC).date)
            val locale = value("locale")
            require(locale.length <= 35 && locale.matches(Regex("[A-Za-z]{2,8}(-[A-Za-z0-9]{1,8})*")))
            val body = load(if (id == LegalDocumentId.TERMS) "terms.md" else "privacy.md")
                ?: throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
            require(body.size in 1..524_288)
            val text = body.decodeToString(throwOnInvalidSequence = true)
            require(text.isNotBlank() && text.none { it == '\u0000' })
            val actual = MessageDigest.getInstance("SHA-256").digest(body)
                .joinToString("") { "%02x".format(it) }
            // The digest covers the raw bytes, including any BOM, and the catalog may give it in
            // upper-case hex.
            require(value("sha256").lowercase() == actual)
            // A digest is stored even if a later document in the same call fails, so later changed
            // bytes for that version fail.
            val priorDigest = seen[id to version]
            require(priorDigest == null || priorDigest == actual)
            seen[id to version] = actual
            LegalDocumentContent(
                LegalDocument(
                    id, version, revision, effectiveDate,
                    "saatva-development://legal/${id.name.lowercase()}",
                    locale, id == LegalDocumentId.TERMS, true,
                ),
                text, development = true,
            )
        }
    }

    override suspend fun current(): Result<LegalCatalog> = withContext(Dispatchers.IO) {
        try {
            Result.success(LegalCatalog(documents().map { it.document }))
        } catch (e: Exception) {
            Result.failure(OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE))
        }
    }

    override suspend fun read(id: LegalDocumentId): Result<LegalDocumentContent> = withContext(Dispatchers.IO) {
        try {
            // There is exactly one match, because the list holds one document per enum constant.
            Result.success(documents().single { it.document.id == id })
        } catch (e: Exception) {
            Result.failure(OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE))
        }
    }
}
