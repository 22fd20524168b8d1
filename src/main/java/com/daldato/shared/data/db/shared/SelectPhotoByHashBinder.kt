/*
 * Binds user_id to slot 1 and sha256 to slot 2; swapping them would bind values to the wrong
 * placeholders.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectPhotoByHashBinder(val query: SaatvaDatabaseQueriesImpl.SelectPhotoByHashQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
    statement.bindString(2, query.sha256)
  }
}
