/*
 * Binds the account settings lookup by writing the user id into the statement's first positional
 * parameter.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectAccountSettingsQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectAccountSettingsQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.user_id)
    }
}
