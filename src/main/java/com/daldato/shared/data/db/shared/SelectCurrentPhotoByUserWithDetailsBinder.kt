/*
 * Binds the query's user_id to the prepared statement's first parameter slot when SQLDelight
 * invokes it.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCurrentPhotoByUserWithDetailsBinder(val query: SaatvaDatabaseQueriesImpl.SelectCurrentPhotoByUserWithDetailsQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
