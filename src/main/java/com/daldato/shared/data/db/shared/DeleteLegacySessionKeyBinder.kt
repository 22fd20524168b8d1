package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * conversationId goes to placeholder 1, senderDeviceId to 2; swapping them mismatches the
 * statement.
 */
internal class DeleteLegacySessionKeyBinder(
  private val conversationId: String,
  private val senderDeviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, conversationId)
    execute.bindString(2, senderDeviceId)
  }
}
