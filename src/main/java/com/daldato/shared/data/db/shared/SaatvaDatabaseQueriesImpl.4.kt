package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.BackupUsers
import com.daldato.shared.data.db.Call_participants
import com.daldato.shared.data.db.Message_expiry
import com.daldato.shared.data.db.Privacy_settings
import com.daldato.shared.data.db.Protected_key_refs
import com.daldato.shared.data.db.Restore_progress
import com.daldato.shared.data.db.Retention_jobs
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.Sync_operations
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Each list holds the live queries that notifyQueries re-runs after a write. A copy-on-write
   * list lets a query add or remove itself during a notification without a
   * ConcurrentModificationException, because iteration walks a snapshot.
   */
  internal val selectAllSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDueMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPrivacy: MutableList<Query<*>> = copyOnWriteList()

  internal val backupUsers: MutableList<Query<*>> = copyOnWriteList()

  internal val backupExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val restoreProgress: MutableList<Query<*>> = copyOnWriteList()

  internal val retentionJobs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectProtectedKeyRef: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySessionKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySenderKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallReferenceStorage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackupBlobRef: MutableList<Query<*>> = copyOnWriteList()

  override fun <T : Any> selectAllSyncOperations(mapper: (
    operation_id: String,
    timestamp: Long,
    operation_type: String,
    payload: ByteArray,
    vector_clock: Long,
    device_id: String
  ) -> T): Query<T> = Query(-1_021_933_060, selectAllSyncOperations, driver, "SaatvaDatabase.sq",
      "selectAllSyncOperations",
      "SELECT * FROM sync_operations ORDER BY timestamp, operation_id") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectAllSyncOperations(): Query<Sync_operations> = selectAllSyncOperations { operation_id, timestamp,
      operation_type, payload, vector_clock, device_id ->
    Sync_operations(
      operation_id,
      timestamp,
      operation_type,
      payload,
      vector_clock,
      device_id
    )
  }

  override fun <T : Any> selectMessageExpiry(message_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    expires_at: Long,
    deleted_at: Long
  ) -> T): Query<T> = SelectMessageExpiryQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * The lambda parameter is message_id_ so it does not shadow the function's message_id argument.
   */
  override fun selectMessageExpiry(message_id: String): Query<Message_expiry> = selectMessageExpiry(message_id) { message_id_, conversation_id,
      expires_at, deleted_at ->
    Message_expiry(
      message_id_,
      conversation_id,
      expires_at,
      deleted_at
    )
  }

  override fun <T : Any> selectDueMessages(expires_at: Long, mapper: (
    message_id: String,
    conversation_id: String,
    expires_at: Long,
    deleted_at: Long
  ) -> T): Query<T> = SelectDueMessagesQuery(expires_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  /**
   * Named expires_at_ so it does not shadow the cutoff argument expires_at.
   */
  override fun selectDueMessages(expires_at: Long): Query<Message_expiry> = selectDueMessages(expires_at) { message_id,
      conversation_id, expires_at_, deleted_at ->
    Message_expiry(
      message_id,
      conversation_id,
      expires_at_,
      deleted_at
    )
  }

  override fun <T : Any> selectPrivacy(user_id: String, mapper: (
    user_id: String,
    show_last_seen: Long,
    show_online: Long,
    show_profile_photo: Long,
    disappearing_default_seconds: Long,
    read_receipts_enabled: Long,
    blocked_contacts_allowed: Long,
    expires_at: Long,
    updated_at: Long
  ) -> T): Query<T> = SelectPrivacyQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  override fun selectPrivacy(user_id: String): Query<Privacy_settings> = selectPrivacy(user_id) { user_id_, show_last_seen,
      show_online, show_profile_photo, disappearing_default_seconds,
      read_receipts_enabled, blocked_contacts_allowed, expires_at,
      updated_at ->
    Privacy_settings(
      user_id_,
      show_last_seen,
      show_online,
      show_profile_photo,
      disappearing_default_seconds,
      read_receipts_enabled,
      blocked_contacts_allowed,
      expires_at,
      updated_at
    )
  }

  /**
   * display_name is the only nullable column here, so it is read without !!, and a NULL reaches
   * the mapper as null.
   */
  override fun <T : Any> backupUsers(mapper: (
    user_id: String,
    phone_number_hash: String,
    display_name: String?
  ) -> T): Query<T> = Query(1_912_832_022, backupUsers, driver, "SaatvaDatabase.sq", "backupUsers",
      "SELECT user_id, phone_number_hash, display_name FROM users") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)
    )
  }

  override fun backupUsers(): Query<BackupUsers> = backupUsers { user_id, phone_number_hash, display_name ->
    BackupUsers(
      user_id,
      phone_number_hash,
      display_name
    )
  }

  override fun <T : Any> backupExpiry(mapper: (
    message_id: String,
    conversation_id: String,
    expires_at: Long,
    deleted_at: Long
  ) -> T): Query<T> = Query(-1_284_879_131, backupExpiry, driver, "SaatvaDatabase.sq",
      "backupExpiry", "SELECT * FROM message_expiry") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  override fun backupExpiry(): Query<Message_expiry> = backupExpiry { message_id, conversation_id, expires_at,
      deleted_at ->
    Message_expiry(
      message_id,
      conversation_id,
      expires_at,
      deleted_at
    )
  }

  override fun <T : Any> restoreProgress(mapper: (
    id: Long,
    state: String,
    progress: Long
  ) -> T): Query<T> = Query(1_038_729_611, restoreProgress, driver, "SaatvaDatabase.sq",
      "restoreProgress", "SELECT * FROM restore_progress WHERE id = 1") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  override fun restoreProgress(): Query<Restore_progress> = restoreProgress { id, state, progress ->
    Restore_progress(
      id,
      state,
      progress
    )
  }

  override fun <T : Any> retentionJobs(mapper: (kind: String, reference: String) -> T): Query<T> = Query(-590_507_196, retentionJobs, driver, "SaatvaDatabase.sq", "retentionJobs",
      "SELECT * FROM retention_jobs ORDER BY kind, reference LIMIT 100") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun retentionJobs(): Query<Retention_jobs> = retentionJobs { kind, reference ->
    Retention_jobs(
      kind,
      reference
    )
  }

  /**
   * Registered in the selectPrivacy list, so writes that notify that list re-run this query.
   * execute binds the stored user_id on every run.
   */
  private inner class SelectPrivacyQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectPrivacy, mapper) {
    /**
     * The final 1 is the number of bound parameters and must match the placeholders in the SQL.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1_616_226_916,
        """SELECT * FROM privacy_settings WHERE user_id = ?""", 1) {
      bindString(1, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPrivacy"
  }

  /**
   * Maps the first column to true only when it equals 1. Any other value gives false. A NULL in
   * that column throws at the !!.
   */
  override fun selectBlock(blocker_user_id: String, blocked_user_id: String): Query<Boolean> =
      SelectBlockQuery(blocker_user_id, blocked_user_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun <T : Any> selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
    mapper: (
      id: Long,
      kind: String,
      context_id: String,
      sender_device_id: String,
      created_at: Long
    ) -> T
  ): Query<T> = SelectProtectedKeyRefQuery(kind, context_id, sender_device_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!
    )
  }

  override fun selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String
  ): Query<Protected_key_refs> = selectProtectedKeyRef(kind, context_id, sender_device_id) { id, kind_,
      context_id_, sender_device_id_, created_at ->
    Protected_key_refs(
      id,
      kind_,
      context_id_,
      sender_device_id_,
      created_at
    )
  }

  override fun legacySessionKeyExists(conversation_id: String, sender_device_id: String): Query<Boolean> =
      LegacySessionKeyExistsQuery(conversation_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun legacySenderKeyExists(group_id: String, sender_device_id: String): Query<Boolean> =
      LegacySenderKeyExistsQuery(group_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * left_at is nullable and is read without !!. All other columns must be non-NULL.
   */
  override fun <T : Any> selectCallParticipants(call_id: String, mapper: (
    call_id: String,
    participant_user_id: String,
    participant_device_id: String,
    joined_at: Long,
    left_at: Long?,
    muted: Long,
    video_enabled: Long,
    screen_sharing: Long
  ) -> T): Query<T> = SelectCallParticipantsQuery(call_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectCallParticipants(call_id: String): Query<Call_participants> = selectCallParticipants(call_id) { call_id_,
      participant_user_id, participant_device_id, joined_at, left_at, muted, video_enabled,
      screen_sharing ->
    Call_participants(
      call_id_,
      participant_user_id,
      participant_device_id,
      joined_at,
      left_at,
      muted,
      video_enabled,
      screen_sharing
    )
  }

  override fun selectCallReferenceStorage(call_id: String): Query<String> =
      SelectCallReferenceStorageQuery(call_id) { cursor ->
    cursor.getString(0)!!
  }

  override fun selectBackupBlobRef(backup_id: String): Query<String> =
      SelectBackupBlobRefQuery(backup_id) { cursor ->
    cursor.getString(0)!!
  }

  override fun insertConversation(
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long
  ) {
    // The 16 placeholders bind by position in the column-list order. The bind indexes below must
    // stay in step with that list.
    driver.execute(-1_761_169_108, """
        |INSERT INTO conversations (
        |    conversation_id, type, title, avatar_uri, created_at, updated_at,
        |    created_by, last_message_id, unread_count, pinned, archived, draft,
        |    settings_disappearing_timer_seconds, settings_mute_until,
        |    settings_notifications_enabled, settings_save_media_to_gallery
        |) VALUES (
        |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?
        |)
        """.trimMargin(), 16) {
      bindString(1, conversation_id)
      bindLong(2, type)
      // bindString and bindLong with a null argument store SQL NULL. This is how the optional
      // title, avatar_uri, draft and settings columns are written.
      bindString(3, title)
      bindString(4, avatar_uri)
      bindLong(5, created_at)
      bindLong(6, updated_at)
      bindString(7, created_by)
      bindString(8, last_message_id)
      bindLong(9, unread_count)
      bindLong(10, pinned)
      bindLong(11, archived)
      bindString(12, draft)
      bindLong(13, settings_disappearing_timer_seconds)
      bindLong(14, settings_mute_until)
      bindLong(15, settings_notifications_enabled)
      bindLong(16, settings_save_media_to_gallery)
    }
    // Uses the same key as the statement. The lambda runs only when notifying. Inside a
    // transaction, TransacterImpl holds these notifications until commit. Only the
    // conversation-list and by-id queries re-run after an insert.
    notifyQueries(-1_761_169_108, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  override fun updateConversation(
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
    conversation_id: String
  ) {
    // The WHERE placeholder comes last, so conversation_id binds at index 16 after the 15 SET
    // values.
    driver.execute(-1_706_717_380, """
        |UPDATE conversations SET type = ?, title = ?, avatar_uri = ?,
        |    created_at = ?, updated_at = ?, created_by = ?,
        |    last_message_id = ?, unread_count = ?,
        |    pinned = ?, archived = ?, draft = ?,
        |    settings_disappearing_timer_seconds = ?,
        |    settings_mute_until = ?,
        |    settings_notifications_enabled = ?,
        |    settings_save_media_to_gallery = ?
        |WHERE conversation_id = ?
        """.trimMargin(), 16) {
      bindLong(1, type)
      bindString(2, title)
      bindString(3, avatar_uri)
      bindLong(4, created_at)
      bindLong(5, updated_at)
      bindString(6, created_by)
      bindString(7, last_message_id)
      bindLong(8, unread_count)
      bindLong(9, pinned)
      bindLong(10, archived)
      bindString(11, draft)
      bindLong(12, settings_disappearing_timer_seconds)
      bindLong(13, settings_mute_until)
      bindLong(14, settings_notifications_enabled)
      bindLong(15, settings_save_media_to_gallery)
      // Binding a different id here updates another row or none, and raises no error when nothing
      // matches.
      bindString(16, conversation_id)
    }
    notifyQueries(-1_706_717_380, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  override fun deleteConversation(conversation_id: String) {
    // Deleting an id that is not present changes nothing, but the notifications below still fire.
    driver.execute(-1_991_927_522, """DELETE FROM conversations WHERE conversation_id = ?""", 1) {
      bindString(1, conversation_id)
    }
    // This notify list is wider than the insert and update lists. Besides conversation lists, it
    // re-runs message, media, participant, key and sync-state queries, so their observers refresh
    // after the row is deleted.
    notifyQueries(-1_991_927_522, {database.saatvaDatabaseQueries.legacySessionKeyExists +
        database.saatvaDatabaseQueries.legacySenderKeyExists +
        database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectSenderKey +
        database.saatvaDatabaseQueries.searchMessages +
        database.saatvaDatabaseQueries.selectSyncState +
        database.saatvaDatabaseQueries.selectMessageById +
        database.saatvaDatabaseQueries.selectMediaByConversation +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectMediaById +
        database.saatvaDatabaseQueries.selectSessionKey +
        database.saatvaDatabaseQueries.selectConversationParticipants +
        database.saatvaDatabaseQueries.selectMessagesByConversation +
        database.saatvaDatabaseQueries.selectConversationById +
        database.saatvaDatabaseQueries.selectUnsyncedMessages +
        database.saatvaDatabaseQueries.selectMediaByMessage})
  }

  /**
   * Every listener list above is built here, so all of them share the snapshot-on-iteration
   * behaviour.
   */
  private fun copyOnWriteList(): MutableList<Query<*>> = java.util.concurrent.CopyOnWriteArrayList()
}
