/*
 * Binds the query's deviceId string into the prepared statement's first parameter slot each time
 * SQLDelight invokes it.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectPendingSyncOperationsBinder(val query: SaatvaDatabaseQueriesImpl.SelectPendingSyncOperationsQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.deviceId)
  }
}
