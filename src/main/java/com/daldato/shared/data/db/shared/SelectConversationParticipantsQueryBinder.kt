/*
 * Binds a conversation participants lookup, writing only the conversation id into the first
 * positional parameter of the statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConversationParticipantsQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectConversationParticipantsQuery,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.conversation_id)
    }
}
