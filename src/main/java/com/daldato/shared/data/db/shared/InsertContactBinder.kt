/*
 * Holds one contact row's values and, when invoked as a (SqlPreparedStatement) -> Unit, binds them
 * by position: six strings at indices 1–6, then four longs at 7–10.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertContactBinder(
  val contactId: String,
  val ownerUserId: String,
  val contactUserId: String,
  val phoneHash: String,
  val displayName: String,
  val avatarUri: String,
  val addedAt: Long,
  val source: Long,
  val blocked: Long,
  val favorite: Long,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Indices are 1-based and must follow the statement's placeholder order; swapping two same-typed
   * fields such as blocked and favorite would still compile but write each value into the other's
   * column.
   */
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, contactId)
    statement.bindString(2, ownerUserId)
    statement.bindString(3, contactUserId)
    statement.bindString(4, phoneHash)
    statement.bindString(5, displayName)
    statement.bindString(6, avatarUri)
    statement.bindLong(7, addedAt)
    statement.bindLong(8, source)
    statement.bindLong(9, blocked)
    statement.bindLong(10, favorite)
  }
}
