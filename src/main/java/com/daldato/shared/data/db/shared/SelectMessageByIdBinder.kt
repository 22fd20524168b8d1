/*
 * Binds the query's message_id string into parameter slot 1 so the prepared statement can be
 * executed.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMessageByIdBinder(val query: SaatvaDatabaseQueriesImpl.SelectMessageByIdQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.message_id)
  }
}
