/*
 * Builds a Consent_records value from twelve column values, and its parameter types match the
 * lambda SelectAllConsentRecordsCursorMapper takes, so it can serve as that mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Consent_records

private object SelectAllConsentRecordsRowMapper : Function12<
  String, String, String, Long, String, Long, Long?,
  Long, String, String?, String?, String?, Consent_records> {
  /**
   * Arguments pass straight through in the same order, and the nullable parameters line up with
   * the cursor mapper's nullable columns.
   */
  override fun invoke(
    consent_id: String,
    user_id: String,
    capability: String,
    granted: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    updated_at: Long,
    record_type: String,
    signature: String?,
    witness_signature: String?,
    previous_hash: String?,
  ): Consent_records = Consent_records(
    consent_id,
    user_id,
    capability,
    granted,
    data_categories,
    granted_at,
    revoked_at,
    updated_at,
    record_type,
    signature,
    witness_signature,
    previous_hash
  )
}
