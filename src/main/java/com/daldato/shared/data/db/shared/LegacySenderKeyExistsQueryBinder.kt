/*
 * Fills a prepared statement's two positional parameters from a legacy sender-key lookup query:
 * group id first, then sender device id.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class LegacySenderKeyExistsQueryBinder(private val query: SaatvaDatabaseQueriesImpl.LegacySenderKeyExistsQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.group_id)
        statement.bindString(2, query.sender_device_id)
    }
}
