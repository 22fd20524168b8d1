/*
 * Binds a legacy session-key lookup onto a statement: conversation id goes to parameter 1, sender
 * device id to parameter 2.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class LegacySessionKeyExistsQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.LegacySessionKeyExistsQuery,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.conversation_id)
        statement.bindString(2, query.sender_device_id)
    }
}
