/*
 * One released legal document version with its url and optional inline text.
 */
package com.daldato.ui.legal

data class PublishedLegalDocument(
    val document: LegalDocument,
    val version: String,
    val url: String,
    val developmentText: String? = null,
    val bundledText: String? = null
)
