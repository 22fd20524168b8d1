/*
 * Reads six columns of a SqlCursor row by index and passes them to the mapper given at
 * construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SenderKeyCursorMapper(
  private val mapper: (
    group_id: String,
    sender_device_id: String,
    iteration: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray
  ) -> Any
) : (SqlCursor) -> Any {
  /**
   * Every read uses !!, so a NULL in any column throws NullPointerException before the mapper
   * runs.
   */
  override operator fun invoke(cursor: SqlCursor) = mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)!!,
      cursor.getBytes(4)!!,
      cursor.getBytes(5)!!
  )
}
