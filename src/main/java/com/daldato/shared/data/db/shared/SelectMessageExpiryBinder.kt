/*
 * Binds the query's message_id to the first parameter slot whenever SQLDelight invokes this binder
 * on a statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMessageExpiryBinder(val query: SaatvaDatabaseQueriesImpl.SelectMessageExpiryQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.message_id)
  }
}
