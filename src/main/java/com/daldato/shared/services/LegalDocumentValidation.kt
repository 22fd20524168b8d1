/*
 * Checks a legal document's version, revisions, locale, public link and consent flags, failing
 * through require with IllegalArgumentException, or with URISyntaxException when the link cannot
 * be parsed. Production mode also restricts the link host; other modes skip that block.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import java.net.URI
import java.net.URISyntaxException

internal object LegalDocumentValidation {
    @Throws(URISyntaxException::class)
    fun validate(
        document: LegalDocument,
        mode: LegalConfigurationMode = LegalConfigurationMode.PRODUCTION,
    ) {
        require(document.version.length in 1..80 && document.version.none(Char::isISOControl))
        require(document.revision in 1..Int.MAX_VALUE.toLong())
        // The minimum must lie within 1..revision, so revision 3 allows a minimum of 1, 2 or 3.
        require(document.minimumRevision in 1..document.revision)
        require(document.locale.matches(Regex("[A-Za-z]{2,8}(-[A-Za-z0-9]{1,8})*")) && document.locale.length <= 35)
        // Parsing runs before the length check, so an unparsable link fails with
        // URISyntaxException instead of IllegalArgumentException.
        val url = URI(document.publicUrl)
        require(document.publicUrl.length <= 2048)
        require(document.publicUrl.none { it.isWhitespace() || it.isISOControl() })
        require(url.scheme?.lowercase() == "https")
        val host = url.host
        require(host != null && host.isNotBlank() && url.isAbsolute)
        require(url.rawUserInfo == null && url.rawFragment == null && url.rawQuery == null)
        // A port of -1 means the link names no port.
        require(url.port in listOf(-1, 443))
        if (mode == LegalConfigurationMode.PRODUCTION) {
            // Production links must point at a real public domain name, not an IP, local or reserved host.
            val productionHost = url.host.lowercase().trimEnd('.')
            require(
                '.' in productionHost &&
                    !productionHost.matches(Regex("[0-9.]+")) &&
                    ':' !in productionHost &&
                    !productionHost.endsWith(".localhost") &&
                    !productionHost.endsWith(".local") &&
                    !productionHost.endsWith(".invalid") &&
                    !productionHost.endsWith(".test") && productionHost !in setOf("example.com", "example.net", "example.org"),
            )
        }
        // Every document needs some form of consent.
        require(document.acknowledgementRequired || document.explicitAcceptanceRequired)
        if (document.id == LegalDocumentId.TERMS) require(document.explicitAcceptanceRequired)
    }
}
