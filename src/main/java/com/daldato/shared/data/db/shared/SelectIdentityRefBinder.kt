/*
 * Binds the query's purpose string to the statement's first parameter slot whenever SQLDelight
 * invokes this binder.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectIdentityRefBinder(val query: SaatvaDatabaseQueriesImpl.SelectIdentityRefQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.purpose)
  }
}
