/*
 * Holds one device row, including its public key strings and seven permission values, and binds
 * all seventeen into a prepared statement when invoked. Binding is purely positional: the index
 * passed to each bind call decides which placeholder a value fills, not the order of the
 * properties.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertDeviceBinder(
  val deviceId: String,
  val userId: String,
  val platform: Long,
  val deviceName: String,
  val identityKeyPublic: String,
  val signedPreKeyPublic: String,
  val preKeyBundle: String,
  val linkedAt: Long,
  val lastActiveAt: Long,
  val status: Long,
  val permissionsSendMessages: Long,
  val permissionsReceiveCalls: Long,
  val permissionsSyncHistory: Long,
  val permissionsManageContacts: Long,
  val permissionsManageDevices: Long,
  val permissionsChangeRecovery: Long,
  val permissionsViewAudit: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, deviceId)
    statement.bindString(2, userId)
    statement.bindLong(3, platform)
    statement.bindString(4, deviceName)
    statement.bindString(5, identityKeyPublic)
    statement.bindString(6, signedPreKeyPublic)
    statement.bindString(7, preKeyBundle)
    statement.bindLong(8, linkedAt)
    statement.bindLong(9, lastActiveAt)
    statement.bindLong(10, status)
    // The seven permission values fill indices 11 through 17. They are all Longs, so the compiler
    // cannot catch a misnumbered index here, and the value would silently land in a neighbouring
    // permission column.
    statement.bindLong(11, permissionsSendMessages)
    statement.bindLong(12, permissionsReceiveCalls)
    statement.bindLong(13, permissionsSyncHistory)
    statement.bindLong(14, permissionsManageContacts)
    statement.bindLong(15, permissionsManageDevices)
    statement.bindLong(16, permissionsChangeRecovery)
    statement.bindLong(17, permissionsViewAudit)
  }
}
