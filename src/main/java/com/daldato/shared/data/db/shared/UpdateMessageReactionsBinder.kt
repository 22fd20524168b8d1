/*
 * When invoked, binds reactions to parameter 1 and message_id to parameter 2, so the statement it
 * is given must list its placeholders in that order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateMessageReactionsBinder(
  private val reactions: String,
  private val message_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, reactions)
    statement.bindString(2, message_id)
  }
}
