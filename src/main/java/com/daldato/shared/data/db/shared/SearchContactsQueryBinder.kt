/*
 * Binds a contact search by writing the same search text into both positional parameters, so each
 * placeholder receives identical input.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SearchContactsQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SearchContactsQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.query)
        statement.bindString(2, query.query)
    }
}
