/*
 * Maps one legal-history cursor row into a type chosen by the caller. It reads fourteen columns by
 * index and passes them, in order, to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectLegalHistoryCursorMapper<out T : Any>(
  private val mapper: (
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
  ) -> T,
) : (SqlCursor) -> T {
  /**
   * Only reason (index 3) and replaced_by (index 4) may be null, and every other column throws on
   * null. document_id is read as a String at index 5, while document_id_ is read as a Long at
   * index 6.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3),
    cursor.getString(4),
    cursor.getString(5)!!,
    cursor.getLong(6)!!,
    cursor.getString(7)!!,
    cursor.getString(8)!!,
    cursor.getString(9)!!,
    cursor.getString(10)!!,
    cursor.getLong(11)!!,
    cursor.getLong(12)!!,
    cursor.getLong(13)!!,
  )
}
