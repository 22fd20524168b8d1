/*
 * Binds a participant-device lookup: conversation id fills parameter 1 and user id fills parameter
 * 2, in the order the statement's placeholders expect.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConversationParticipantDevicesQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectConversationParticipantDevicesQuery,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.conversation_id)
        statement.bindString(2, query.user_id)
    }
}
