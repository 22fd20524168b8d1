/*
 * Binds a conversation lookup by id, placing the conversation id into positional parameter 1 of
 * the prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectConversationByIdQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectConversationByIdQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.conversation_id)
    }
}
