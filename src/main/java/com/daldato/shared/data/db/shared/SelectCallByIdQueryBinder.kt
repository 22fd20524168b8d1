/*
 * Binds a call lookup by id, writing the call id into the first positional parameter of the
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCallByIdQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectCallByIdQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.call_id)
    }
}
