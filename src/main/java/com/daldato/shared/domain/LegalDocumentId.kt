/*
 * Serializable identifiers for the two kinds of legal document.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class LegalDocumentId { TERMS, PRIVACY }
