/*
 * Reads one legal-document row from a SQLDelight cursor by column index and passes the ten values
 * to a mapper supplied by the caller. The mapper's result is returned unchanged.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectLegalDocumentsCursorMapper<out T : Any>(
  private val mapper: (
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
  ) -> T,
) : (SqlCursor) -> T {
  /**
   * The indexes must follow the query's select order, and every column is forced to be non-null.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3)!!,
    cursor.getString(4)!!,
    cursor.getString(5)!!,
    cursor.getString(6)!!,
    cursor.getLong(7)!!,
    cursor.getLong(8)!!,
    cursor.getLong(9)!!,
  )
}
