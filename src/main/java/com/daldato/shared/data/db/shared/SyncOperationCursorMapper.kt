/*
 * Reads six SqlCursor columns by index and passes them to the mapper given at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SyncOperationCursorMapper(
  private val mapper: (
    operation_id: String,
    sequence_number: Long,
    target_id: String,
    payload: ByteArray?,
    created_at: Long,
    acknowledged_by: String
  ) -> Any
) : (SqlCursor) -> Any {
  /**
   * Only payload, at column 3, may be NULL; a NULL in any other column throws
   * NullPointerException.
   */
  override operator fun invoke(cursor: SqlCursor) = mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!
  )
}
