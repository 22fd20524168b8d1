/*
 * Binds the current-photo lookup for a user by writing the user id into positional parameter 1 of
 * the statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectCurrentPhotoByUserQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectCurrentPhotoByUserQuery,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.user_id)
    }
}
