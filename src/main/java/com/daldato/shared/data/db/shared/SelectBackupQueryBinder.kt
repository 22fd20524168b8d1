/*
 * Binds a backup lookup by writing its backup id into positional parameter 1 of the prepared
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectBackupQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectBackupQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.backup_id)
    }
}
