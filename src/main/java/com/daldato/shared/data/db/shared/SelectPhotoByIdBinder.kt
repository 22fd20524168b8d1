/*
 * Binds user_id to slot 1 and photo_id to slot 2, matching the statement's placeholder order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectPhotoByIdBinder(val query: SaatvaDatabaseQueriesImpl.SelectPhotoByIdQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
    statement.bindString(2, query.photo_id)
  }
}
