/*
 * Binds the query's user_id string into parameter slot 1 whenever SQLDelight invokes this binder
 * on a statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectPrivacyBinder(val query: SaatvaDatabaseQueriesImpl.SelectPrivacyQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
