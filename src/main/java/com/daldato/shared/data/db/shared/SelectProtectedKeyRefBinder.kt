/*
 * Fills three string slots in a fixed order: kind first, then context_id, then sender_device_id;
 * each index must match its placeholder.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectProtectedKeyRefBinder(
    val query: SaatvaDatabaseQueriesImpl.SelectProtectedKeyRefQuery
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.kind)
        statement.bindString(2, query.context_id)
        statement.bindString(3, query.sender_device_id)
    }
}
