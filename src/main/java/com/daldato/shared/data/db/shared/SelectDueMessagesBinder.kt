/*
 * Binds the query's expires_at value as a long into the statement's first parameter slot when
 * invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectDueMessagesBinder(val query: SaatvaDatabaseQueriesImpl.SelectDueMessagesQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, query.expires_at)
  }
}
