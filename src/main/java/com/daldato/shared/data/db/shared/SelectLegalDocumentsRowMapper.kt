/*
 * Builds a Legal_document_versions object from ten values passed positionally, matching the lambda
 * shape that SelectLegalDocumentsCursorMapper expects.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Legal_document_versions
import kotlin.jvm.functions.Function10

/**
 * The Long id sits between String fields, so a swap there fails to compile. The three trailing
 * Long timestamps would still compile if reordered.
 */
internal object SelectLegalDocumentsRowMapper : Function10<String, String, Long, String, String, String, String, Long, Long, Long, Legal_document_versions> {
  override fun invoke(
    document_key: String,
    document_id: String,
    id: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    published_at: Long,
    created_at: Long,
    updated_at: Long,
  ): Legal_document_versions = Legal_document_versions(
    document_key,
    document_id,
    id,
    version,
    effective_on,
    public_url,
    locale,
    published_at,
    created_at,
    updated_at,
  )
}
