/*
 * Reads six SqlCursor columns by index and passes them to the mapper given at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SyncStateCursorMapper(
  private val mapper: (
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    sync_version: Long,
    pending_operations: String
  ) -> Any
) : (SqlCursor) -> Any {
  /**
   * Every read uses !!, so any NULL, including merkle_root at column 2, throws
   * NullPointerException before the mapper is called.
   */
  override operator fun invoke(cursor: SqlCursor) = mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBytes(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
  )
}
