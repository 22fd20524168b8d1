/*
 * Reads a fifteen-column SqlCursor row by index and passes the values in index order to the mapper
 * supplied at construction. The columns are five strings, then seven byte arrays, then three
 * longs.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SessionKeyCursorMapper(
  private val mapper: (
    conversation_id: String,
    sender_device_id: String,
    session_id: String,
    sender_device_id_key: String,
    recipient_device_id: String,
    root_key: ByteArray,
    chain_key_send: ByteArray,
    chain_key_receive: ByteArray,
    ratchet_key_pair_send_public: ByteArray,
    ratchet_key_pair_send_private: ByteArray,
    ratchet_key_pair_receive_public: ByteArray,
    ratchet_key_pair_receive_private: ByteArray,
    send_counter: Long,
    receive_counter: Long,
    updated_at: Long
  ) -> Any
) : (SqlCursor) -> Any {
  /**
   * All fifteen reads use !!, so a NULL in any column throws NullPointerException at that column
   * and the mapper is never called. If the query's column order changes, neighbouring values of
   * the same type would land in the wrong parameters without a type error.
   */
  override operator fun invoke(cursor: SqlCursor) = mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBytes(5)!!,
      cursor.getBytes(6)!!,
      cursor.getBytes(7)!!,
      cursor.getBytes(8)!!,
      cursor.getBytes(9)!!,
      cursor.getBytes(10)!!,
      cursor.getBytes(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!
  )
}
