package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Order matters: groupId fills placeholder 1, senderDeviceId fills placeholder 2.
 */
internal class DeleteLegacySenderKeyBinder(
  private val groupId: String,
  private val senderDeviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, groupId)
    execute.bindString(2, senderDeviceId)
  }
}
