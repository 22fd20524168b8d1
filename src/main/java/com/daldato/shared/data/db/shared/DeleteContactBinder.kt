package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Binds contactId to the statement's only placeholder; indexes start at 1.
 */
internal class DeleteContactBinder(private val contactId: String) : Function1<SqlPreparedStatement,
    Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, contactId)
  }
}
