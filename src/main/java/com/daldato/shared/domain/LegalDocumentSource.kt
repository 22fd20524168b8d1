/*
 * Suspending source that loads the current LegalCatalog, wrapping success or failure in a Result.
 */
package com.daldato.shared.domain

interface LegalDocumentSource {
    suspend fun current(): Result<LegalCatalog>
}
