package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * deviceId binds to placeholder 1; SQL parameter indexes are one-based.
 */
internal class DeleteDeviceBinder(private val deviceId: String) : Function1<SqlPreparedStatement,
    Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, deviceId)
  }
}
