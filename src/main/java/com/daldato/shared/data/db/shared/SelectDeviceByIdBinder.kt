/*
 * Binds the query's device_id string into parameter slot 1 each time the prepared statement is
 * executed.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectDeviceByIdBinder(val query: SaatvaDatabaseQueriesImpl.SelectDeviceByIdQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.device_id)
  }
}
