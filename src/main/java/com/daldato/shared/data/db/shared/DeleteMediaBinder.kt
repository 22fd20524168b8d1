package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * mediaId binds to placeholder 1; parameter indexes start at 1.
 */
internal class DeleteMediaBinder(private val mediaId: String) : Function1<SqlPreparedStatement, Unit>
    {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, mediaId)
  }
}
