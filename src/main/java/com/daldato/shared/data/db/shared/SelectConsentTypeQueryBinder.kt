/*
 * Binds a consent type lookup by writing the consent id into the first positional parameter of the
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConsentTypeQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectConsentTypeQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.consent_id)
    }
}
