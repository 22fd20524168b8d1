/*
 * Binds a consent record lookup keyed by capability, writing that capability string into
 * positional parameter 1 of the statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConsentRecordQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectConsentRecordQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.capability)
    }
}
