/*
 * Holds every column value for one conversation insert and binds them into a prepared statement
 * when invoked. The class is itself the binder function, so an instance can be passed wherever a
 * (SqlPreparedStatement) -> Unit is expected.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertConversationBinder(
  val conversationId: String,
  val type: Long,
  val title: String,
  val avatarUri: String,
  val createdAt: Long,
  val updatedAt: Long,
  val createdBy: String,
  val lastMessageId: String,
  val unreadCount: Long,
  val pinned: Long,
  val archived: Long,
  val draft: String,
  val settingsDisappearingTimerSeconds: Long?,
  val settingsMuteUntil: Long?,
  val settingsNotificationsEnabled: Long,
  val settingsSaveMediaToGallery: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, conversationId)
    statement.bindLong(2, type)
    statement.bindString(3, title)
    statement.bindString(4, avatarUri)
    statement.bindLong(5, createdAt)
    statement.bindLong(6, updatedAt)
    statement.bindString(7, createdBy)
    statement.bindString(8, lastMessageId)
    statement.bindLong(9, unreadCount)
    statement.bindLong(10, pinned)
    statement.bindLong(11, archived)
    statement.bindString(12, draft)
    // Both nullable settings go through the same bindLong call, and a null is bound as SQL NULL
    // rather than a number, so an unset timer or mute end stays NULL in the row.
    statement.bindLong(13, settingsDisappearingTimerSeconds)
    statement.bindLong(14, settingsMuteUntil)
    statement.bindLong(15, settingsNotificationsEnabled)
    statement.bindLong(16, settingsSaveMediaToGallery)
  }
}
