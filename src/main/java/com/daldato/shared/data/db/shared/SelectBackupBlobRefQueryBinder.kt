/*
 * Binds the backup blob reference lookup, writing the backup id into the first positional
 * parameter of the prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectBackupBlobRefQueryBinder(private val query: SaatvaDatabaseQueriesImpl.SelectBackupBlobRefQuery) :
    (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.backup_id)
    }
}
