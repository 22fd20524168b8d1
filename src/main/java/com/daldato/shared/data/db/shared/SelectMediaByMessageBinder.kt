/*
 * Binds the query's message_id string to the prepared statement's first parameter slot each time
 * it is invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMediaByMessageBinder(val query: SaatvaDatabaseQueriesImpl.SelectMediaByMessageQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.message_id)
  }
}
