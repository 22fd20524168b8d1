/*
 * Binds the seventeen columns of a device row onto a prepared statement. The constructor captures
 * every value, and invoking the instance with a SqlPreparedStatement writes them to parameters 1
 * through 17 in declaration order. Strings go through bindString and numeric fields through
 * bindLong.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateDeviceBinder(
  private val device_id: String,
  private val user_id: String,
  private val platform: Long,
  private val device_name: String,
  private val identity_key_public: String,
  private val signed_pre_key_public: String,
  private val pre_key_bundle: String,
  private val linked_at: Long,
  private val last_active_at: Long,
  private val status: Long,
  private val permissions_send_messages: Long,
  private val permissions_receive_calls: Long,
  private val permissions_sync_history: Long,
  private val permissions_manage_contacts: Long,
  private val permissions_manage_devices: Long,
  private val permissions_change_recovery: Long,
  private val permissions_view_audit: Long,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    // Indexes are 1-based and must line up with the placeholder order of the statement passed in;
    // moving a bind here without moving its placeholder writes the value into another column.
    statement.bindString(1, device_id)
    statement.bindString(2, user_id)
    statement.bindLong(3, platform)
    statement.bindString(4, device_name)
    statement.bindString(5, identity_key_public)
    statement.bindString(6, signed_pre_key_public)
    statement.bindString(7, pre_key_bundle)
    statement.bindLong(8, linked_at)
    statement.bindLong(9, last_active_at)
    statement.bindLong(10, status)
    // The seven permission values fill indexes 11 through 17, one Long each, in the same order as
    // the constructor.
    statement.bindLong(11, permissions_send_messages)
    statement.bindLong(12, permissions_receive_calls)
    statement.bindLong(13, permissions_sync_history)
    statement.bindLong(14, permissions_manage_contacts)
    statement.bindLong(15, permissions_manage_devices)
    statement.bindLong(16, permissions_change_recovery)
    statement.bindLong(17, permissions_view_audit)
  }
}
