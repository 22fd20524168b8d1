/*
 * Extends LegalDocumentSource with suspending reads of document content by id.
 */
package com.daldato.shared.domain

interface ReadableLegalDocumentSource : LegalDocumentSource {
    /**
     * The Result holds either the content or the failure of the read.
     */
    suspend fun read(id: LegalDocumentId): Result<LegalDocumentContent>
}
