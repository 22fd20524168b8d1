/*
 * Binds an account contact block lookup: owner goes to parameter 1 and target to parameter 2, in
 * the statement's placeholder order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectAccountContactBlockQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectAccountContactBlockQuery,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.owner)
        statement.bindString(2, query.target)
    }
}
