/*
 * Binds the query's purpose string to parameter slot 1 so the prepared statement can run with it.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectIdentityKeyBinder(val query: SaatvaDatabaseQueriesImpl.SelectIdentityKeyQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.purpose)
  }
}
