/*
 * Binds a message search: parameter 1 takes the conversation id and parameter 2 the search text,
 * matching the statement's placeholder order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SearchMessagesQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SearchMessagesQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.conversation_id)
        statement.bindString(2, query.query)
    }
}
