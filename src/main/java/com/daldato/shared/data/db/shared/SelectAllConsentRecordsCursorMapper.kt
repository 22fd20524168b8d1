/*
 * Reads one consent-record row by column position and hands the twelve values, in order, to the
 * mapper lambda given at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class SelectAllConsentRecordsCursorMapper(
  private val mapper: (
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
  ) -> Any,
) : Function1<SqlCursor, Any> {
  /**
   * Only columns 6, 9, 10 and 11 may be NULL and reach the mapper as null; a NULL anywhere else
   * makes !! throw NullPointerException.
   */
  override fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!,
    cursor.getString(4)!!,
    cursor.getLong(5)!!,
    cursor.getLong(6),
    cursor.getLong(7)!!,
    cursor.getString(8)!!,
    cursor.getString(9),
    cursor.getString(10),
    cursor.getString(11)
  )
}
