/*
 * Reads one sync-operation row's six columns by position and passes them in order to the mapper
 * lambda.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class SelectAllSyncOperationsCursorMapper(
  private val mapper: (
    operation_id: String,
    op_type: Long,
    target_id: String,
    payload_encrypted: ByteArray?,
    vector_clock: Long,
    acknowledged_by: String,
  ) -> Any,
) : Function1<SqlCursor, Any> {
  /**
   * Column 3 is read as raw bytes and may be NULL; any other NULL column throws.
   */
  override fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2)!!,
    cursor.getBytes(3),
    cursor.getLong(4)!!,
    cursor.getString(5)!!
  )
}
