/*
 * Reads one device row by column position and passes its seventeen values, in column order, to the
 * mapper lambda given at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

/**
 * Unlike the other cursor mappers here, every parameter is non-null.
 */
private class SelectAllDevicesCursorMapper(
  private val mapper: (
    device_id: String,
    user_id: String,
    registration_id: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    signed_pre_key_id: Long,
    signed_pre_key_signature: Long,
    available_pre_keys: Long,
    created_at: Long,
    last_active_at: Long,
    key_bundle_version: Long,
    sealed_sender_certificate: Long,
    sync_to_android: Long,
    sync_to_macos: Long,
    sync_to_web: Long,
  ) -> Any,
) : Function1<SqlCursor, Any> {
  /**
   * Every column uses !!, so a NULL in any of the seventeen columns throws NullPointerException
   * before the mapper runs.
   */
  override fun invoke(cursor: SqlCursor): Any = mapper(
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
