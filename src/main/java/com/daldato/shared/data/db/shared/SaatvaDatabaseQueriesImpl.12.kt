package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList

internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Each list holds the live Query objects for one select. notifyQueries walks only the lists it
   * is handed and tells those queries to re-run. A copy-on-write list lets a query register or
   * unregister while a notification is iterating it.
   */
  internal val selectAllConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPinnedConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectArchivedConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessagesByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectUnsyncedMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectContactById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlockedContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAccountContactBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDeviceById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectActiveDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectRecentCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByMessage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUser: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoByHash: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUserWithDetails: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncState: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPendingSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPendingOutboundQueueItems: MutableList<Query<*>> = copyOnWriteList()

  internal val selectIdentityKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSessionKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSenderKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllConsentRecords: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConsentRecord: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConsentType: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegalDocuments: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegalHistory: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAccountSettings: MutableList<Query<*>> = copyOnWriteList()

  internal val selectOnboarding: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSmartPreference: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackup: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllBackups: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationParticipantDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectParticipantUser: MutableList<Query<*>> = copyOnWriteList()

  internal val selectIdentityRef: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllIdentityRefs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegacyIdentities: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncOperationById: MutableList<Query<*>> = copyOnWriteList()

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

  /**
   * The number passed to execute keys the driver's prepared-statement cache, so each distinct SQL
   * text needs its own identifier.
   */
  override fun insertCallReferenceStorage(call_id: String, storage_key: String,
      ): Unit = driver.execute(986791639, """INSERT INTO call_reference_storage(call_id, storage_key) VALUES (?, ?)""", 2) {
        bindString(0, call_id)
        bindString(1, storage_key)
      }.also {
      // Only selectCallReferenceStorage listeners are told of this write. A query over
      // call_reference_storage kept in any other list would not refresh.
      notifyQueries(986791639) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
      }

  /**
   * Removes every row for call_id. Listeners are still notified when no row matched.
   */
  override fun deleteCallReferenceStorage(call_id: String): Unit = driver.execute(-135654199,
      """DELETE FROM call_reference_storage WHERE call_id = ?""", 1) {
    bindString(0, call_id)
  }.also {
      notifyQueries(-135654199) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
  }

  /**
   * Same pattern as the call storage writes: only selectBackupBlobRef listeners are re-run
   * afterwards.
   */
  override fun insertBackupBlobRef(backup_id: String, blob_ref: String): Unit = driver.execute(1904759819,
      """INSERT INTO backup_blob_refs(backup_id, blob_ref) VALUES (?, ?)""", 2) {
        bindString(0, backup_id)
        bindString(1, blob_ref)
      }.also {
      notifyQueries(1904759819) { database.saatvaDatabaseQueries.selectBackupBlobRef }
      }

  /**
   * Deletes all refs of backup_id at once. Zero matches still triggers a notification.
   */
  override fun deleteBackupBlobRef(backup_id: String): Unit = driver.execute(-953783719,
      """DELETE FROM backup_blob_refs WHERE backup_id = ?""", 1) {
    bindString(0, backup_id)
  }.also {
      notifyQueries(-953783719) { database.saatvaDatabaseQueries.selectBackupBlobRef }
  }

  /**
   * With secure_delete on, SQLite overwrites deleted content with zeros. No rows change, so no
   * listeners are notified. The setting holds only for the connection this call runs on.
   */
  override fun secureLegacyDeletion(): Unit = driver.execute(1255744862, """PRAGMA secure_delete = 1""", 0)

  private inner class LegacySessionKeyExistsQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(legacySessionKeyExists, mapper) {
    // EXISTS always yields exactly one row holding 1 or 0, so the mapper never sees an empty
    // cursor.
    override fun execute(): SqlCursor = driver.executeQuery(-2050192674, """SELECT EXISTS(SELECT 1 FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?)""", 2) {
      bindString(0, conversation_id)
      bindString(1, sender_device_id)
    }

    // The label names the .sq file and query, so logs show which statement a Query object runs.
    override fun toString(): String = "SaatvaDatabase.sq:legacySessionKeyExists"
  }

  private inner class LegacySenderKeyExistsQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(legacySenderKeyExists, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1921992563, """SELECT EXISTS(SELECT 1 FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?)""", 2) {
      bindString(0, group_id)
      bindString(1, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:legacySenderKeyExists"
  }

  private inner class SearchContactsQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(searchContacts, mapper) {
    /**
     * The one search string is bound to both placeholders. An empty query gives the pattern '%%',
     * which matches every row whose display_name or phone_hash is non-null. A % or _ inside query
     * acts as a wildcard, and SQLite's LIKE ignores ASCII case by default.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1062193813, """SELECT * FROM contacts WHERE display_name LIKE '%' || ? || '%' OR phone_hash LIKE '%' || ? || '%'""", 2) {
      bindString(0, query)
      bindString(1, query)
    }

    override fun toString(): String = "SaatvaDatabase.sq:searchContacts"
  }

  private inner class SearchMessagesQuery<out T : Any>(
    public val conversation_id: String,
    public val query: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(searchMessages, mapper) {
    /**
     * Filtering runs against the messages_fts columns with plain LIKE, not an FTS MATCH. Rows come
     * back newest sent_at first.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-956836252, """
    |SELECT m.* FROM messages m
    |JOIN messages_fts fts ON m.message_id = fts.message_id
    |WHERE fts.conversation_id = ? AND fts.content LIKE '%' || ? || '%'
    |ORDER BY m.sent_at DESC
    """.trimMargin(), 2) {
      bindString(0, conversation_id)
      bindString(1, query)
    }

    override fun toString(): String = "SaatvaDatabase.sq:searchMessages"
  }

  private inner class SelectAccountContactBlockQuery<out T : Any>(
    public val owner: String,
    public val target: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectAccountContactBlock, mapper) {
    // A null target needs "IS" so the comparison matches NULL rows.
    override fun execute(): SqlCursor = driver.executeQuery(null, "SELECT EXISTS(SELECT 1 FROM contacts WHERE owner_user_id = ? AND contact_user_id ${ if (target == null) "IS" else "=" } ? AND blocked = 1)", 2) {
      // The statement above has a null identifier because its text switches between IS and =, so
      // it is prepared each time rather than cached. Binding a null target sends SQL NULL.
      bindString(0, owner)
      bindString(1, target)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectAccountContactBlock"
  }

  private inner class SelectAccountSettingsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectAccountSettings, mapper) {
    /**
     * Account settings are read from the users row itself. An unknown user_id yields an empty
     * cursor.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1333916796, """SELECT * FROM users WHERE user_id = ?""", 1) {
      bindString(0, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectAccountSettings"
  }
}
