/*
 * Groups the legal documents offered together as one catalog.
 */
package com.daldato.shared.domain

data class LegalCatalog(val documents: List<LegalDocument>)
