/*
 * Binds the query's user_id string into the prepared statement's first parameter slot each time it
 * is invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectLegalHistoryBinder(val query: SaatvaDatabaseQueriesImpl.SelectLegalHistoryQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
