/*
 * Reads a seventeen-column device row from a SqlCursor by position and forwards the values, in
 * column order, to a caller-supplied mapper whose result it returns.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

/**
 * The mapper lambda declares no nullable parameter, so every column is treated as required.
 */
internal class SelectDeviceByIdCursorMapper(
  private val mapper: (
    device_id: String,
    user_id: String,
    state: Long,
    device_name: String,
    platform: String,
    identity_public_key: String,
    signed_prekey_public: String,
    signed_prekey_id: Long,
    one_time_prekeys_uploaded: Long,
    session_status: Long,
    registration_time: Long,
    approval_time: Long,
    last_seen_time: Long,
    revoke_time: Long,
    last_sync_cursor: Long,
    bundle_version: Long,
    updated_at: Long
  ) -> Any
) : Function1<SqlCursor, Any> {
  /**
   * Columns 0, 1 and 3 to 6 are read as strings and columns 2 and 7 to 16 as longs; a SQL NULL in
   * any column throws NullPointerException at its !!.
   */
  public override operator fun invoke(cursor: SqlCursor): Any = mapper(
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
    cursor.getLong(10)!!,
    cursor.getLong(11)!!,
    cursor.getLong(12)!!,
    cursor.getLong(13)!!,
    cursor.getLong(14)!!,
    cursor.getLong(15)!!,
    cursor.getLong(16)!!
  )
}
