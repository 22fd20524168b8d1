/*
 * Binds the query's conversation_id string to parameter slot 1 of the prepared statement when
 * SQLDelight calls invoke.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMediaByConversationBinder(val query: SaatvaDatabaseQueriesImpl.SelectMediaByConversationQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
  }
}
