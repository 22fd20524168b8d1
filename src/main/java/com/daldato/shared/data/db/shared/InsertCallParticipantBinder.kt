package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Eight values at indexes 1 to 8; joinedAt and leftAt may be null and then bind SQL NULL.
 */
internal class InsertCallParticipantBinder(
  private val callId: String,
  private val userId: String,
  private val deviceId: String,
  private val joinedAt: Long?,
  private val leftAt: Long?,
  private val role: Long,
  private val mediaState: Long,
  private val position: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, callId)
    execute.bindString(2, userId)
    execute.bindString(3, deviceId)
    execute.bindLong(4, joinedAt)
    execute.bindLong(5, leftAt)
    execute.bindLong(6, role)
    execute.bindLong(7, mediaState)
    execute.bindLong(8, position)
  }
}
