/*
 * Binds the query's user_id string to parameter slot 1 whenever the prepared statement is executed
 * by SQLDelight.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectParticipantUserBinder(val query: SaatvaDatabaseQueriesImpl.SelectParticipantUserQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
