/*
 * Binds the call participants query by writing its call id into positional parameter 1 of the
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCallParticipantsQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectCallParticipantsQuery,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.call_id)
    }
}
