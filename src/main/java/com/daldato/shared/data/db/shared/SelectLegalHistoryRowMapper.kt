/*
 * Collects fourteen consent and document values into a SelectLegalHistory object. reason and
 * replaced_by are its only nullable fields.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SelectLegalHistory
import kotlin.jvm.functions.Function14

/**
 * Its Function14 type matches SelectLegalHistoryCursorMapper's mapper parameter, so this object
 * can be passed there to produce SelectLegalHistory rows directly.
 */
internal object SelectLegalHistoryRowMapper : Function14<String, String, Long, String?, String?, String, Long, String, String, String, String, Long, Long, Long, SelectLegalHistory> {
  override fun invoke(
    consent_id: String,
    user_id_: String,
    recorded_at: Long,
    reason: String?,
    replaced_by: String?,
    document_id: String,
    document_id_: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    accepted_at: Long,
    revoked_at: Long,
    created_at: Long,
  ): SelectLegalHistory = SelectLegalHistory(
    consent_id,
    user_id_,
    recorded_at,
    reason,
    replaced_by,
    document_id,
    document_id_,
    version,
    effective_on,
    public_url,
    locale,
    accepted_at,
    revoked_at,
    created_at,
  )
}
