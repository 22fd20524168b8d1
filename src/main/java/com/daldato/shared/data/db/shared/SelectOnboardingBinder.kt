/*
 * Binds user_id then device_id to slots 1 and 2; the order must match the placeholders' order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectOnboardingBinder(val query: SaatvaDatabaseQueriesImpl.SelectOnboardingQuery) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
    statement.bindString(2, query.device_id)
  }
}
