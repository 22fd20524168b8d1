/*
 * Reads twelve columns of a SqlCursor row by index and passes them to the mapper supplied at
 * construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SmartPreferenceCursorMapper(
  private val mapper: (
    consent_id: String,
    user_id: String,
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
  ) -> Any
) : (SqlCursor) -> Any {
  /**
   * Columns 6, 9, 10 and 11 may be NULL and are passed through as null, so a NULL in column 6
   * gives expires_at = null. A NULL in any other column throws NullPointerException before the
   * mapper runs.
   */
  override operator fun invoke(cursor: SqlCursor) = mapper(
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
