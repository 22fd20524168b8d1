/*
 * Binds the call reference storage lookup, writing the call id into the first positional parameter
 * of the statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCallReferenceStorageQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectCallReferenceStorageQuery,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.call_id)
    }
}
