/*
 * Builds a Consent_records from twelve column values by passing them in order to its constructor.
 * Its signature matches the mapper that SmartPreferenceCursorMapper accepts.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Consent_records

internal object SmartPreferenceRowMapper : (String, String, String, Long, String, Long, Long?,
    Long, String, String?, String?, String?) -> Consent_records {
  /**
   * expires_at, source, reason and notes are the only nullable parameters, and they match the
   * columns that the cursor mapper reads without !!.
   */
  override operator fun invoke(
    consent_id: String,
    user_id_: String,
    capability: String,
    consent_version: Long,
    data_categories: String,
    recorded_at: Long,
    expires_at: Long?,
    updated_at: Long,
    record_type: String,
    source: String?,
    reason: String?,
    notes: String?
  ): Consent_records = Consent_records(consent_id, user_id_, capability, consent_version,
                data_categories, recorded_at, expires_at, updated_at, record_type, source, reason,
                notes)
}
