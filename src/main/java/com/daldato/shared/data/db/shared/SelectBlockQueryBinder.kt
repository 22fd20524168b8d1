/*
 * Binds a block lookup: the blocker's user id fills parameter 1 and the blocked user's id fills
 * parameter 2.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectBlockQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectBlockQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.blocker_user_id)
        statement.bindString(2, query.blocked_user_id)
    }
}
