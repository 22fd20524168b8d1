/*
 * Binds a contact lookup by id, placing the contact id into positional parameter 1 of the prepared
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectContactByIdQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectContactByIdQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.contact_id)
    }
}
