/*
 * Binds a call id and a storage key, in that order, as the two string parameters of a prepared
 * statement when invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertCallReferenceStorageBinder(
  val callId: String,
  val storageKey: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, callId)
    statement.bindString(2, storageKey)
  }
}
