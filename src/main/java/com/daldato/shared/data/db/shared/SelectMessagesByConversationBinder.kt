/*
 * Binds the query's conversation_id string to the prepared statement's first parameter slot each
 * time SQLDelight invokes it.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMessagesByConversationBinder(val query: SaatvaDatabaseQueriesImpl.SelectMessagesByConversationQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
  }
}
