package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Index 1 must stay aligned with the statement's single placeholder.
 */
internal class DeleteConversationParticipantDevicesBinder(
  private val conversationId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, conversationId)
  }
}
