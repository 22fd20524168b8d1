/*
 * Binds the query's media_id string into the first parameter slot whenever the prepared statement
 * is executed.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMediaByIdBinder(val query: SaatvaDatabaseQueriesImpl.SelectMediaByIdQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.media_id)
  }
}
