/*
 * Implements the SaatvaDatabaseQueries interface over an SQLDelight SqlDriver. Each read returns a
 * Query whose mapper turns cursor columns, by position, into a caller's lambda result or a row
 * type. Each write runs one SQL statement and then calls notifyQueries with the read lists its
 * table change can affect. The MutableList fields are the shared state: an observed Query sits in
 * its list, and notifyQueries walks the named lists so listeners re-run. Reads with arguments use
 * private inner Query subclasses that bind on every execute, while fixed reads use the Query
 * factory. A few composite deletes wrap several writes in one transaction, where notifications
 * wait for the commit.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.BackupUsers
import com.daldato.shared.data.db.Backup_metadata
import com.daldato.shared.data.db.Call_participants
import com.daldato.shared.data.db.Calls
import com.daldato.shared.data.db.Consent_records
import com.daldato.shared.data.db.Contacts
import com.daldato.shared.data.db.Conversation_participant_devices
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.Devices
import com.daldato.shared.data.db.Group_sender_keys
import com.daldato.shared.data.db.Identity_keys
import com.daldato.shared.data.db.Legal_document_versions
import com.daldato.shared.data.db.Media_refs
import com.daldato.shared.data.db.Message_expiry
import com.daldato.shared.data.db.Messages
import com.daldato.shared.data.db.Onboarding_progress
import com.daldato.shared.data.db.Outbound_queue
import com.daldato.shared.data.db.Privacy_settings
import com.daldato.shared.data.db.Profile_photos
import com.daldato.shared.data.db.Protected_identity_refs
import com.daldato.shared.data.db.Protected_key_refs
import com.daldato.shared.data.db.Restore_progress
import com.daldato.shared.data.db.Retention_jobs
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.SelectCurrentPhotoByUserWithDetails
import com.daldato.shared.data.db.SelectLegalHistory
import com.daldato.shared.data.db.Session_keys
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Sync_states
import com.daldato.shared.data.db.Users
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Holds the owning SaatvaDatabaseImpl besides the driver because every notifyQueries lambda
 * reaches the listener lists through database.saatvaDatabaseQueries rather than through this.
 * TransacterImpl supplies transaction and notifyQueries. notifyQueries looks at the driver's
 * current transaction to decide whether to notify at once or after commit.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Each list holds the live Query objects for one read. In SQLDelight a Query adds itself to its
   * list when it gets its first listener and removes itself when the last listener leaves, so an
   * empty list means nothing is observing that read. A write that changes a table but does not
   * name a list in its notifyQueries leaves that read's observers on their old rows until some
   * other write notifies them.
   */
  internal val selectAllConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPinnedConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectArchivedConversations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * One list serves selectMessagesByConversation for every conversation_id, and it has no
   * per-argument key. A notification therefore re-runs every observed instance, not only the one
   * for the conversation that changed.
   */
  internal val selectMessagesByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectUnsyncedMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectContactById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlockedContacts: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Observed selectAccountContactBlock answers are refreshed by every contact write, including
   * setAccountContactBlocked, insertContact and the contact wipes.
   */
  internal val selectAccountContactBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDeviceById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectActiveDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectRecentCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByConversation: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Queries built with a null message_id and with a non-null one both land in this list, so one
   * notification reaches both forms.
   */
  internal val selectMediaByMessage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUser: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoByHash: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUserWithDetails: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncState: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPendingSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * These queries read the clock inside their SQL. They re-run only when a write to outbound_queue
   * notifies them, not when the passing of time alone makes another item due.
   */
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

  /**
   * restoreProgress reads the single row with id 1, and only startRestore, completeRestoreSql and
   * finishRestore notify this list.
   */
  internal val restoreProgress: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Notified by enqueueRetention and completeRetention. A worker observing the first batch of 100
   * sees the batch refill as jobs are completed and deleted.
   */
  internal val retentionJobs: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Backs selectBlock, which reads blocked_users. Only putBlock, removeBlock and wipeUsers name
   * this list.
   */
  internal val selectBlock: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Only ensureProtectedKeyRef, markProtectedKeyRefInitialized and retireKeyReferences notify this
   * list.
   */
  internal val selectProtectedKeyRef: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySessionKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySenderKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallReferenceStorage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackupBlobRef: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads the 16 conversation columns through SELECT *, so cursor indices follow the table's
   * column order, and adding a column anywhere but the end would shift every later index here.
   * Positions 2, 3, 7, 11, 12 and 13 are passed without !! and may be null; a NULL anywhere else
   * throws NullPointerException. The bare name selectAllConversations given to Query is the list
   * property, not this function. Rows sort pinned first: a row with pinned 1 and updated_at 100
   * comes before one with pinned 0 and updated_at 900.
   */
  override fun <T : Any> selectAllConversations(mapper: (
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
    settings_save_media_to_gallery: Long,
  ) -> T): Query<T> = Query(-1_825_588_069, selectAllConversations, driver, "SaatvaDatabase.sq",
      "selectAllConversations",
      "SELECT * FROM conversations ORDER BY pinned DESC, updated_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * Hands each mapped value straight to the Conversations constructor in column order. The
   * lambda's parameter order must match both the cursor indices and that constructor.
   */
  override fun selectAllConversations(): Query<Conversations> = selectAllConversations { conversation_id,
      type, title, avatar_uri, created_at, updated_at, created_by, last_message_id, unread_count,
      pinned, archived, draft, settings_disappearing_timer_seconds, settings_mute_until,
      settings_notifications_enabled, settings_save_media_to_gallery ->
    Conversations(
      conversation_id,
      type,
      title,
      avatar_uri,
      created_at,
      updated_at,
      created_by,
      last_message_id,
      unread_count,
      pinned,
      archived,
      draft,
      settings_disappearing_timer_seconds,
      settings_mute_until,
      settings_notifications_enabled,
      settings_save_media_to_gallery
    )
  }

  /**
   * Same 16-column mapping as selectAllConversations. The SQL lives in
   * SelectConversationByIdQuery, so conversation_id is bound again on every execute, including
   * re-runs after a notification. An unknown id yields no rows rather than an error.
   */
  override fun <T : Any> selectConversationById(conversation_id: String, mapper: (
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
    settings_save_media_to_gallery: Long,
  ) -> T): Query<T> = SelectConversationByIdQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * The lambda names its first parameter conversation_id_ because the function's conversation_id
   * argument is already in scope. The row's own value, not the argument, goes into Conversations.
   */
  override fun selectConversationById(conversation_id: String): Query<Conversations> = selectConversationById(conversation_id) { conversation_id_,
      type, title, avatar_uri, created_at, updated_at, created_by, last_message_id, unread_count,
      pinned, archived, draft, settings_disappearing_timer_seconds, settings_mute_until,
      settings_notifications_enabled, settings_save_media_to_gallery ->
    Conversations(
      conversation_id_,
      type,
      title,
      avatar_uri,
      created_at,
      updated_at,
      created_by,
      last_message_id,
      unread_count,
      pinned,
      archived,
      draft,
      settings_disappearing_timer_seconds,
      settings_mute_until,
      settings_notifications_enabled,
      settings_save_media_to_gallery
    )
  }

  /**
   * Filters on pinned = 1 exactly, so a row with any other value is left out; results are newest
   * updated_at first. The SQL has no parameters, so this uses the Query factory rather than an
   * inner class.
   */
  override fun <T : Any> selectPinnedConversations(mapper: (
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
    settings_save_media_to_gallery: Long,
  ) -> T): Query<T> = Query(-68_779_156, selectPinnedConversations, driver, "SaatvaDatabase.sq",
      "selectPinnedConversations",
      "SELECT * FROM conversations WHERE pinned = 1 ORDER BY updated_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * Builds Conversations rows for the pinned-only query. Its list is notified by the same writes
   * as selectAllConversations, including message inserts and updates.
   */
  override fun selectPinnedConversations(): Query<Conversations> = selectPinnedConversations { conversation_id,
      type, title, avatar_uri, created_at, updated_at, created_by, last_message_id, unread_count,
      pinned, archived, draft, settings_disappearing_timer_seconds, settings_mute_until,
      settings_notifications_enabled, settings_save_media_to_gallery ->
    Conversations(
      conversation_id,
      type,
      title,
      avatar_uri,
      created_at,
      updated_at,
      created_by,
      last_message_id,
      unread_count,
      pinned,
      archived,
      draft,
      settings_disappearing_timer_seconds,
      settings_mute_until,
      settings_notifications_enabled,
      settings_save_media_to_gallery
    )
  }

  /**
   * Like the pinned query but keyed on archived = 1. A row that is both pinned and archived
   * appears here, in the pinned list and in selectAllConversations.
   */
  override fun <T : Any> selectArchivedConversations(mapper: (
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
    settings_save_media_to_gallery: Long,
  ) -> T): Query<T> = Query(991_234_722, selectArchivedConversations, driver, "SaatvaDatabase.sq",
      "selectArchivedConversations",
      "SELECT * FROM conversations WHERE archived = 1 ORDER BY updated_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * insertMessage and updateMessage also notify this list. Archived-conversation observers
   * therefore re-run on every message write, even though the SQL reads only conversations.
   */
  override fun selectArchivedConversations(): Query<Conversations> = selectArchivedConversations { conversation_id,
      type, title, avatar_uri, created_at, updated_at, created_by, last_message_id, unread_count,
      pinned, archived, draft, settings_disappearing_timer_seconds, settings_mute_until,
      settings_notifications_enabled, settings_save_media_to_gallery ->
    Conversations(
      conversation_id,
      type,
      title,
      avatar_uri,
      created_at,
      updated_at,
      created_by,
      last_message_id,
      unread_count,
      pinned,
      archived,
      draft,
      settings_disappearing_timer_seconds,
      settings_mute_until,
      settings_notifications_enabled,
      settings_save_media_to_gallery
    )
  }

  /**
   * The 22 message columns are mapped by position. Nullable columns are passed through without
   * `!!`, so a NULL in reply_to or any other optional field reaches the mapper as null. envelope
   * is read as raw bytes and must never be NULL.
   */
  override fun <T : Any> selectMessagesByConversation(conversation_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ) -> T): Query<T> = SelectMessagesByConversationQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBytes(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!
    )
  }

  /**
   * Builds Messages from the 22 mapped values in column order. Rows come newest sent_at first, and
   * soft-deleted rows are not filtered out: a message with deleted_at set still appears, so
   * callers must check deleted_at or deleted_scope themselves.
   */
  override fun selectMessagesByConversation(conversation_id: String): Query<Messages> = selectMessagesByConversation(conversation_id) { message_id,
      conversation_id_, sender_device_id, sent_at, received_at, envelope, plaintext_cache_content,
      plaintext_cache_media_refs, plaintext_cache_encrypted_with, type, status, reply_to,
      edit_revision, disappearing_timer_seconds, deleted_at, deleted_scope, synced, reactions,
      metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints ->
    Messages(
      message_id,
      conversation_id_,
      sender_device_id,
      sent_at,
      received_at,
      envelope,
      plaintext_cache_content,
      plaintext_cache_media_refs,
      plaintext_cache_encrypted_with,
      type,
      status,
      reply_to,
      edit_revision,
      disappearing_timer_seconds,
      deleted_at,
      deleted_scope,
      synced,
      reactions,
      metadata_mentions,
      metadata_links,
      metadata_hashtags,
      metadata_language_hints
    )
  }

  /**
   * Reuses the 22-column message mapping for one message_id. No match yields no rows. A matching
   * row whose reactions or any metadata_* column is NULL throws during mapping.
   */
  override fun <T : Any> selectMessageById(message_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ) -> T): Query<T> = SelectMessageByIdQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBytes(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!
    )
  }

  /**
   * message_id_ keeps the row's value apart from the function argument of the same name.
   */
  override fun selectMessageById(message_id: String): Query<Messages> = selectMessageById(message_id) { message_id_,
      conversation_id, sender_device_id, sent_at, received_at, envelope, plaintext_cache_content,
      plaintext_cache_media_refs, plaintext_cache_encrypted_with, type, status, reply_to,
      edit_revision, disappearing_timer_seconds, deleted_at, deleted_scope, synced, reactions,
      metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints ->
    Messages(
      message_id_,
      conversation_id,
      sender_device_id,
      sent_at,
      received_at,
      envelope,
      plaintext_cache_content,
      plaintext_cache_media_refs,
      plaintext_cache_encrypted_with,
      type,
      status,
      reply_to,
      edit_revision,
      disappearing_timer_seconds,
      deleted_at,
      deleted_scope,
      synced,
      reactions,
      metadata_mentions,
      metadata_links,
      metadata_hashtags,
      metadata_language_hints
    )
  }

  /**
   * The search joins messages_fts back to messages. A message is found only when messages_fts
   * holds a row with its message_id, the wanted conversation_id and matching content. The SELECT
   * returns m.* only, which keeps the 22-column layout this mapper expects.
   */
  override fun <T : Any> searchMessages(
    conversation_id: String,
    query: String,
    mapper: (
      message_id: String,
      conversation_id: String,
      sender_device_id: String,
      sent_at: Long,
      received_at: Long,
      envelope: ByteArray,
      plaintext_cache_content: String?,
      plaintext_cache_media_refs: String?,
      plaintext_cache_encrypted_with: String?,
      type: Long,
      status: Long,
      reply_to: String?,
      edit_revision: Long,
      disappearing_timer_seconds: Long?,
      deleted_at: Long?,
      deleted_scope: Long?,
      synced: Long,
      reactions: String,
      metadata_mentions: String,
      metadata_links: String,
      metadata_hashtags: String,
      metadata_language_hints: String,
    ) -> T,
  ): Query<T> = SearchMessagesQuery(conversation_id, query) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBytes(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!
    )
  }

  /**
   * conversation_id fills the first placeholder and the search term the second, matching
   * SearchMessagesQuery. Results are newest sent_at first.
   */
  override fun searchMessages(conversation_id: String,
      query: String): Query<Messages> = searchMessages(conversation_id, query) { message_id,
      conversation_id_, sender_device_id, sent_at, received_at, envelope, plaintext_cache_content,
      plaintext_cache_media_refs, plaintext_cache_encrypted_with, type, status, reply_to,
      edit_revision, disappearing_timer_seconds, deleted_at, deleted_scope, synced, reactions,
      metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints ->
    Messages(
      message_id,
      conversation_id_,
      sender_device_id,
      sent_at,
      received_at,
      envelope,
      plaintext_cache_content,
      plaintext_cache_media_refs,
      plaintext_cache_encrypted_with,
      type,
      status,
      reply_to,
      edit_revision,
      disappearing_timer_seconds,
      deleted_at,
      deleted_scope,
      synced,
      reactions,
      metadata_mentions,
      metadata_links,
      metadata_hashtags,
      metadata_language_hints
    )
  }

  /**
   * Returns every message with synced = 0 across all conversations, oldest sent_at first.
   * markMessageSynced sets synced to 1 and notifies this list, so that row drops out on the next
   * run.
   */
  override fun <T : Any> selectUnsyncedMessages(mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ) -> T): Query<T> = Query(1_591_225_131, selectUnsyncedMessages, driver, "SaatvaDatabase.sq",
      "selectUnsyncedMessages",
      "SELECT * FROM messages WHERE synced = 0 ORDER BY sent_at ASC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getBytes(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getString(18)!!,
      cursor.getString(19)!!,
      cursor.getString(20)!!,
      cursor.getString(21)!!
    )
  }

  /**
   * insertMessage, updateMessage and every single-column message update notify this list.
   * Observers re-run on each change even when synced itself did not change.
   */
  override fun selectUnsyncedMessages(): Query<Messages> = selectUnsyncedMessages { message_id,
      conversation_id, sender_device_id, sent_at, received_at, envelope, plaintext_cache_content,
      plaintext_cache_media_refs, plaintext_cache_encrypted_with, type, status, reply_to,
      edit_revision, disappearing_timer_seconds, deleted_at, deleted_scope, synced, reactions,
      metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints ->
    Messages(
      message_id,
      conversation_id,
      sender_device_id,
      sent_at,
      received_at,
      envelope,
      plaintext_cache_content,
      plaintext_cache_media_refs,
      plaintext_cache_encrypted_with,
      type,
      status,
      reply_to,
      edit_revision,
      disappearing_timer_seconds,
      deleted_at,
      deleted_scope,
      synced,
      reactions,
      metadata_mentions,
      metadata_links,
      metadata_hashtags,
      metadata_language_hints
    )
  }

  /**
   * Contacts map 10 columns; only contact_user_id, phone_hash and avatar_uri are read without !!.
   * display_name sorts under SQLite's default BINARY collation, so uppercase letters sort before
   * lowercase: 'Zed' comes before 'amy'.
   */
  override fun <T : Any> selectAllContacts(mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) -> T): Query<T> = Query(2_364_712, selectAllContacts, driver, "SaatvaDatabase.sq",
      "selectAllContacts",
      "SELECT * FROM contacts ORDER BY display_name ASC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * Positional Contacts construction. searchContacts and selectBlockedContacts reach the same
   * result with the ::Contacts constructor reference, which compiles because the mapper's
   * parameters match the constructor one to one.
   */
  override fun selectAllContacts(): Query<Contacts> = selectAllContacts { contact_id, owner_user_id,
      contact_user_id, phone_hash, display_name, avatar_uri, added_at, source, blocked, favorite ->
    Contacts(
      contact_id,
      owner_user_id,
      contact_user_id,
      phone_hash,
      display_name,
      avatar_uri,
      added_at,
      source,
      blocked,
      favorite
    )
  }

  /**
   * Single-contact read by contact_id with the same index layout as selectAllContacts. An
   * unmatched id yields no rows.
   */
  override fun <T : Any> selectContactById(contact_id: String, mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) -> T): Query<T> = SelectContactByIdQuery(contact_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * contact_id_ is the row's value, kept apart from the contact_id argument.
   */
  override fun selectContactById(contact_id: String): Query<Contacts> = selectContactById(contact_id) { contact_id_,
      owner_user_id, contact_user_id, phone_hash, display_name, avatar_uri, added_at, source,
      blocked, favorite ->
    Contacts(
      contact_id_,
      owner_user_id,
      contact_user_id,
      phone_hash,
      display_name,
      avatar_uri,
      added_at,
      source,
      blocked,
      favorite
    )
  }

  /**
   * The term goes to SearchContactsQuery unchanged, so % and _ inside it act as LIKE wildcards. An
   * empty term makes both patterns '%%', which matches every contact with a non-NULL display_name
   * or phone_hash.
   */
  override fun <T : Any> searchContacts(query: String, mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) -> T): Query<T> = SearchContactsQuery(query) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * An inner class, so execute can reach driver and the constructor can pass the searchContacts
   * listener list to Query. SQLite's LIKE ignores case only for ASCII letters: 'ali' finds 'Ali',
   * but non-ASCII letters must match case exactly.
   */
  private inner class SearchContactsQuery<out T : Any>(
    val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(searchContacts, mapper) {
    /**
     * The identifier lets the driver reuse one prepared statement. The % wrapping happens in SQL,
     * so callers pass the bare term: 'ann' becomes '%ann%' and matches 'Joanna'.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1_062_193_813,
        "SELECT * FROM contacts WHERE display_name LIKE '%' || ? || '%' OR phone_hash LIKE '%' || ? || '%'",
        2) {
      // The same search term is matched against both the name and the phone hash.
      bindString(1, query)
      bindString(2, query)
    }

    /**
     * The label joins the .sq file name and the query name. It is what shows when the Query is
     * printed or logged.
     */
    override fun toString(): String = "SaatvaDatabase.sq:searchContacts"
  }

  /**
   * contact_id is a constructor val, so a re-run after a notification binds the same argument
   * again.
   */
  private inner class SelectContactByIdQuery<out T : Any>(
    val contact_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectContactById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(436_333_606,
        "SELECT * FROM contacts WHERE contact_id = ?", 1) {
      bindString(1, contact_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectContactById"
  }

  /**
   * Instances sit in the selectMessageById list while observed, so every message write that names
   * that list re-runs them.
   */
  private inner class SelectMessageByIdQuery<out T : Any>(
    val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessageById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-477_660_019,
        "SELECT * FROM messages WHERE message_id = ?", 1) {
      bindString(1, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageById"
  }

  /**
   * Backs selectCallById. insertCall, updateCall, deleteCall and wipeCalls notify its list.
   */
  private inner class SelectCallByIdQuery<out T : Any>(
    val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1872036932,
        "SELECT * FROM calls WHERE call_id = ?", 1) {
      bindString(1, call_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectCallById"
  }

  /**
   * Backs selectDeviceById. insertDevice, updateDevice, deleteDevice, provisionVerifiedDevice,
   * updateAuthenticatedDevicePermissions and wipeUsers notify its list.
   */
  private inner class SelectDeviceByIdQuery<out T : Any>(
    val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDeviceById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(239237300,
        "SELECT * FROM devices WHERE device_id = ?", 1) {
      bindString(1, device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectDeviceById"
  }

  /**
   * insertMedia, updateMedia, deleteMedia, eraseExpiredMedia, eraseExpiredMessage,
   * deleteConversation and wipeConversations all notify this query's list.
   */
  private inner class SelectMediaByIdQuery<out T : Any>(
    val media_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1014082282,
        "SELECT * FROM media_refs WHERE media_id = ?", 1) {
      bindString(1, media_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaById"
  }

  /**
   * message_id is nullable so media rows not attached to any message can be listed, and the SQL
   * text therefore depends on the argument. execute passes null as the statement identifier
   * because the IS and = variants cannot share one cached prepared statement.
   */
  private inner class SelectMediaByMessageQuery<out T : Any>(
    val message_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaByMessage, mapper) {
    // A null message_id must be matched with IS, since "= NULL" never matches
    override fun execute(): SqlCursor = driver.executeQuery(null,
        "SELECT * FROM media_refs WHERE message_id " + (if (message_id == null) "IS" else "=") + " ?",
        1) {
      // bindString with null binds SQL NULL, which pairs with the IS form. For a non-null id the
      // same call feeds the = comparison.
      bindString(1, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaByMessage"
  }

  /**
   * The Contacts constructor reference works as the mapper because the ten mapper parameters match
   * its parameters in order and type.
   */
  override fun searchContacts(query: String): Query<Contacts> = searchContacts(query, ::Contacts)

  /**
   * Returns contacts with blocked = 1 for every owner. The SQL has no ORDER BY, so row order is
   * whatever SQLite produces.
   */
  override fun <T : Any> selectBlockedContacts(mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) -> T): Query<T> = Query(-1445603213, selectBlockedContacts, driver, "SaatvaDatabase.sq",
      "selectBlockedContacts", "SELECT * FROM contacts WHERE blocked = 1") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * insertContact, updateContact, deleteContact, setAccountContactBlocked, wipeContacts and
   * wipeUsers notify this list.
   */
  override fun selectBlockedContacts(): Query<Contacts> = selectBlockedContacts(::Contacts)

  /**
   * SELECT EXISTS always returns exactly one row holding 0 or 1, so the !! cannot fire and == 1L
   * turns it into a Boolean. A missing contact gives false, not an empty result. A null target
   * reaches SelectAccountContactBlockQuery, which switches the comparison to IS.
   */
  override fun selectAccountContactBlock(owner: String, target: String?): Query<Boolean> =
      SelectAccountContactBlockQuery(owner, target) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * The most recently active device comes first.
   */
  override fun <T : Any> selectAllDevices(mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ) -> T): Query<T> = Query(-1885501080, selectAllDevices, driver, "SaatvaDatabase.sq",
      "selectAllDevices", "SELECT * FROM devices ORDER BY last_active_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!
    )
  }

  /**
   * ::Devices fits because the 17 mapper parameters line up with the Devices constructor. All 17
   * columns are read with !!, so a NULL in any device column throws while mapping.
   */
  override fun selectAllDevices(): Query<Devices> = selectAllDevices(::Devices)

  /**
   * Single-device form of the 17-column mapping. Permission columns arrive as raw Long values with
   * no conversion.
   */
  override fun <T : Any> selectDeviceById(device_id: String, mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ) -> T): Query<T> = SelectDeviceByIdQuery(device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!
    )
  }

  /**
   * An unknown device_id yields no rows.
   */
  override fun selectDeviceById(device_id: String): Query<Devices> = selectDeviceById(device_id,
      ::Devices)

  /**
   * Only rows whose status is exactly 2 are returned, the most recently active first.
   */
  override fun <T : Any> selectActiveDevices(mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ) -> T): Query<T> = Query(-1343994357, selectActiveDevices, driver, "SaatvaDatabase.sq",
      "selectActiveDevices",
      "SELECT * FROM devices WHERE status = 2 ORDER BY last_active_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!
    )
  }

  /**
   * A device whose status an update moves away from 2 drops out of this result when updateDevice
   * or updateAuthenticatedDevicePermissions notifies its observers.
   */
  override fun selectActiveDevices(): Query<Devices> = selectActiveDevices(::Devices)

  /**
   * Calls map 16 columns. connected_at, ended_at, the three *_ref_id columns,
   * metadata_sfu_endpoint, metadata_e2ee_key_fingerprint and the three Double metrics may be NULL.
   * getDouble returns null for SQL NULL, so a call with no measured latency reaches the mapper
   * with metadata_avg_latency_ms null, not 0.0.
   */
  override fun <T : Any> selectAllCalls(mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
  ) -> T): Query<T> = Query(72963360, selectAllCalls, driver, "SaatvaDatabase.sq", "selectAllCalls",
      "SELECT * FROM calls ORDER BY started_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  override fun selectAllCalls(): Query<Calls> = selectAllCalls(::Calls)

  /**
   * Same 16-column call mapping, keyed by call_id through SelectCallByIdQuery.
   */
  override fun <T : Any> selectCallById(call_id: String, mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
  ) -> T): Query<T> = SelectCallByIdQuery(call_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  override fun selectCallById(call_id: String): Query<Calls> = selectCallById(call_id, ::Calls)

  /**
   * Runs the same SQL as selectAllCalls, newest started_at first with no row limit, but registers
   * in its own selectRecentCalls list. Every call write notifies both lists.
   */
  override fun <T : Any> selectRecentCalls(mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
  ) -> T): Query<T> = Query(-1653185458, selectRecentCalls, driver, "SaatvaDatabase.sq",
      "selectRecentCalls", "SELECT * FROM calls ORDER BY started_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  override fun selectRecentCalls(): Query<Calls> = selectRecentCalls(::Calls)

  /**
   * Column 6, sha256, is read as raw bytes. Columns 2 and 8 to 11 may be NULL and reach the
   * mapper as null.
   */
  override fun <T : Any> selectMediaById(media_id: String, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) -> T): Query<T> = SelectMediaByIdQuery(media_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getBytes(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!
    )
  }

  /**
   * ::Media_refs matches the 15 mapper parameters. sha256 arrives as a ByteArray here, while
   * profile photos keep their sha256 as a String.
   */
  override fun selectMediaById(media_id: String): Query<Media_refs> = selectMediaById(media_id,
      ::Media_refs)

  /**
   * Lists one conversation's media rows, newest uploaded_at first, with the same 15-column
   * mapping.
   */
  override fun <T : Any> selectMediaByConversation(conversation_id: String, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) -> T): Query<T> = SelectMediaByConversationQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getBytes(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!
    )
  }

  override fun selectMediaByConversation(conversation_id: String): Query<Media_refs> =
      selectMediaByConversation(conversation_id, ::Media_refs)

  /**
   * Passing null returns only media rows whose message_id is NULL, not all media. A non-null id
   * returns the rows for that message only.
   */
  override fun <T : Any> selectMediaByMessage(message_id: String?, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) -> T): Query<T> = SelectMediaByMessageQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getBytes(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)!!
    )
  }

  override fun selectMediaByMessage(message_id: String?): Query<Media_refs> =
      selectMediaByMessage(message_id, ::Media_refs)

  /**
   * Every column must be non-null, or the !! throws while mapping.
   */
  override fun <T : Any> selectCurrentPhotoByUser(user_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) -> T): Query<T> = SelectCurrentPhotoByUserQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * profile_photos rows have eight columns, each read with !!. is_current comes back as a Long.
   */
  override fun selectCurrentPhotoByUser(user_id: String): Query<Profile_photos> =
      selectCurrentPhotoByUser(user_id, ::Profile_photos)

  /**
   * Looks up a photo by user_id and photo_id. user_id is bound first to follow the WHERE clause
   * order in SelectPhotoByIdQuery.
   */
  override fun <T : Any> selectPhotoById(user_id: String, photo_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) -> T): Query<T> = SelectPhotoByIdQuery(user_id, photo_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectPhotoById(user_id: String, photo_id: String): Query<Profile_photos> =
      selectPhotoById(user_id, photo_id, ::Profile_photos)

  /**
   * Matches photos by user_id and the exact sha256 text. = uses BINARY collation, so a hash stored
   * with different letter case does not match.
   */
  override fun <T : Any> selectPhotoByHash(
    user_id: String,
    sha256: String,
    mapper: (
      user_id: String,
      photo_id: String,
      attachment_id: String,
      mime_type: String,
      size_bytes: Long,
      sha256: String,
      uploaded_at: Long,
      is_current: Long,
    ) -> T,
  ): Query<T> = SelectPhotoByHashQuery(user_id, sha256) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectPhotoByHash(user_id: String, sha256: String): Query<Profile_photos> =
      selectPhotoByHash(user_id, sha256, ::Profile_photos)

  /**
   * This mapper takes one more column than the plain photo queries: the joined user's
   * display_name at position 8.
   */
  override fun <T : Any> selectCurrentPhotoByUserWithDetails(user_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
    display_name: String,
  ) -> T): Query<T> = SelectCurrentPhotoByUserWithDetailsQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!
    )
  }

  /**
   * Returns the joined SelectCurrentPhotoByUserWithDetails type. The SQL is an inner JOIN on
   * users, so a current photo whose user row is missing yields no rows.
   */
  override fun selectCurrentPhotoByUserWithDetails(user_id: String):
      Query<SelectCurrentPhotoByUserWithDetails> = selectCurrentPhotoByUserWithDetails(user_id,
      ::SelectCurrentPhotoByUserWithDetails)

  /**
   * merkle_root and every other column use !!, so a row with any NULL column throws during mapping
   * instead of being skipped.
   */
  override fun <T : Any> selectSyncState(
    device_id: String,
    conversation_id: String,
    mapper: (
      device_id: String,
      conversation_id: String,
      merkle_root: ByteArray,
      vector_clock: String,
      last_synced_at: Long,
      pending_operations: String,
    ) -> T,
  ): Query<T> = SelectSyncStateQuery(device_id, conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBytes(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * Bound as device_id then conversation_id. upsertSyncState, deleteDevice, deleteConversation and
   * wipeConversations notify this list.
   */
  override fun selectSyncState(device_id: String, conversation_id: String): Query<Sync_states> =
      selectSyncState(device_id, conversation_id, ::Sync_states)

  /**
   * payload is read without !!, so a sync operation row with a NULL payload maps to null.
   */
  override fun <T : Any> selectPendingSyncOperations(deviceId: String, mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T> = SelectPendingSyncOperationsQuery(deviceId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  /**
   * deviceId feeds a NOT LIKE substring pattern, so an operation counts as pending for a device
   * when that id appears nowhere inside acknowledged_by. With acknowledged_by 'devA,devB', devA
   * and devB see nothing pending while devC sees the row.
   */
  override fun selectPendingSyncOperations(deviceId: String): Query<Sync_operations> =
      selectPendingSyncOperations(deviceId, ::Sync_operations)

  /**
   * Returns only items whose next_retry_at, in milliseconds, is at or before now, earliest first.
   * Now comes from strftime('%s','now')*1000, which has whole-second resolution. At 5,000.9
   * seconds it yields 5,000,000, so an item scheduled at 5,000,500 stays hidden until the clock
   * reaches 5,001 seconds.
   */
  override fun <T : Any> selectPendingOutboundQueueItems(mapper: (
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) -> T): Query<T> = Query(927842122, selectPendingOutboundQueueItems, driver,
      "SaatvaDatabase.sq", "selectPendingOutboundQueueItems",
      "SELECT * FROM outbound_queue WHERE next_retry_at <= strftime('%s','now')*1000 ORDER BY next_retry_at ASC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBytes(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  /**
   * Default Outbound_queue mapping. The constructor reference fits because the five mapper
   * parameters line up with it.
   */
  override fun selectPendingOutboundQueueItems(): Query<Outbound_queue> =
      selectPendingOutboundQueueItems(::Outbound_queue)

  /**
   * Returns only the key_material bytes for the given purpose. No matching row gives an empty
   * result; a NULL key_material throws from !!.
   */
  public override fun selectIdentityKey(purpose: String): Query<ByteArray> =
      SelectIdentityKeyQuery(purpose) { it.getBytes(0)!! }

  /**
   * Session rows carry 15 columns, with indices 5 to 11 as byte arrays. All are read with !!, so a
   * row with any NULL key field throws instead of returning a partial session.
   */
  public override fun <T : Any> selectSessionKey(
    conversation_id: String,
    sender_device_id: String,
    mapper: (
      conversation_id: String,
      sender_device_id: String,
      session_id: String,
      sender_device_id_key: String,
      recipient_device_id: String,
      root_key: ByteArray,
      chain_key_send: ByteArray,
      chain_key_receive: ByteArray,
      ratchet_key_pair_send_public: ByteArray,
      ratchet_key_pair_send_private: ByteArray,
      ratchet_key_pair_receive_public: ByteArray,
      ratchet_key_pair_receive_private: ByteArray,
      message_number_send: Long,
      message_number_receive: Long,
      previous_counter: Long,
    ) -> T,
  ): Query<T> = SelectSessionKeyQuery(conversation_id, sender_device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBytes(5)!!,
      cursor.getBytes(6)!!,
      cursor.getBytes(7)!!,
      cursor.getBytes(8)!!,
      cursor.getBytes(9)!!,
      cursor.getBytes(10)!!,
      cursor.getBytes(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!
    )
  }

  /**
   * conversation_id_ and sender_device_id_ hold the row's values. sender_device_id_key is a
   * separate column read at index 3 and is passed through on its own.
   */
  public override fun selectSessionKey(conversation_id: String, sender_device_id: String):
      Query<Session_keys> = selectSessionKey(conversation_id, sender_device_id) { conversation_id_,
      sender_device_id_, session_id, sender_device_id_key, recipient_device_id, root_key,
      chain_key_send, chain_key_receive, ratchet_key_pair_send_public, ratchet_key_pair_send_private,
      ratchet_key_pair_receive_public, ratchet_key_pair_receive_private, message_number_send,
      message_number_receive, previous_counter ->
    Session_keys(
      conversation_id_,
      sender_device_id_,
      session_id,
      sender_device_id_key,
      recipient_device_id,
      root_key,
      chain_key_send,
      chain_key_receive,
      ratchet_key_pair_send_public,
      ratchet_key_pair_send_private,
      ratchet_key_pair_receive_public,
      ratchet_key_pair_receive_private,
      message_number_send,
      message_number_receive,
      previous_counter
    )
  }

  /**
   * Positions 0 to 5 follow the group_sender_keys column order, and key_id is read as a Long at
   * index 2.
   */
  public override fun <T : Any> selectSenderKey(
    group_id: String,
    sender_device_id: String,
    mapper: (
      group_id: String,
      sender_device_id: String,
      key_id: Long,
      chain_key: ByteArray,
      signature_key_pair_public: ByteArray,
      signature_key_pair_private: ByteArray,
    ) -> T,
  ): Query<T> = SelectSenderKeyQuery(group_id, sender_device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)!!,
      cursor.getBytes(4)!!,
      cursor.getBytes(5)!!
    )
  }

  /**
   * group_id_ and sender_device_id_ come from the row; key_id stays a Long.
   */
  public override fun selectSenderKey(group_id: String, sender_device_id: String):
      Query<Group_sender_keys> = selectSenderKey(group_id, sender_device_id) { group_id_,
      sender_device_id_, key_id, chain_key, signature_key_pair_public, signature_key_pair_private ->
    Group_sender_keys(
      group_id_,
      sender_device_id_,
      key_id,
      chain_key,
      signature_key_pair_public,
      signature_key_pair_private
    )
  }

  /**
   * Restricted to record_type 'CAPABILITY', so acceptances written by insertLegalAcceptance with
   * 'LEGAL' never appear here. With no ORDER BY, row order is up to SQLite.
   */
  public override fun <T : Any> selectAllConsentRecords(mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T> = Query(-142703139, selectAllConsentRecords, driver, "SaatvaDatabase.sq",
      "selectAllConsentRecords", "SELECT * FROM consent_records WHERE record_type = 'CAPABILITY'",
      {
    // Indices 6, 9, 10 and 11 are read without !!, so an SQL NULL in revoked_at,
    // legal_document_key, legal_action or application_version becomes a Kotlin null. Every other
    // column throws if it is NULL.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getString(4)!!,
      it.getLong(5)!!,
      it.getLong(6),
      it.getLong(7)!!,
      it.getString(8)!!,
      it.getString(9),
      it.getString(10),
      it.getString(11)
    )
  })

  /**
   * Maps to Consent_records, the same type selectConsentRecord and selectSmartPreference return.
   */
  public override fun selectAllConsentRecords(): Query<Consent_records> = selectAllConsentRecords { consent_id,
      user_id, capability, mode, data_categories, granted_at, revoked_at, policy_version,
      record_type, legal_document_key, legal_action, application_version ->
    Consent_records(
      consent_id,
      user_id,
      capability,
      mode,
      data_categories,
      granted_at,
      revoked_at,
      policy_version,
      record_type,
      legal_document_key,
      legal_action,
      application_version
    )
  }

  /**
   * Filters CAPABILITY rows by capability only, with no user filter. When several users hold
   * records for one capability, all of them come back.
   */
  public override fun <T : Any> selectConsentRecord(capability: String, mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T> = SelectConsentRecordQuery(capability) {
    // The index layout is identical to selectAllConsentRecords and selectSmartPreference. A change
    // to consent_records' columns has to be mirrored in all three mappers.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getString(4)!!,
      it.getLong(5)!!,
      it.getLong(6),
      it.getLong(7)!!,
      it.getString(8)!!,
      it.getString(9),
      it.getString(10),
      it.getString(11)
    )
  }

  /**
   * capability_ carries the row's value; the capability argument only filters.
   */
  public override fun selectConsentRecord(capability: String): Query<Consent_records> =
      selectConsentRecord(capability) { consent_id, user_id, capability_, mode, data_categories,
      granted_at, revoked_at, policy_version, record_type, legal_document_key, legal_action,
      application_version ->
    Consent_records(
      consent_id,
      user_id,
      capability_,
      mode,
      data_categories,
      granted_at,
      revoked_at,
      policy_version,
      record_type,
      legal_document_key,
      legal_action,
      application_version
    )
  }

  /**
   * Returns the record_type text for one consent_id, such as 'LEGAL' for rows from
   * insertLegalAcceptance. An unknown id gives no rows.
   */
  public override fun selectConsentType(consent_id: String): Query<String> =
      SelectConsentTypeQuery(consent_id) { it.getString(0)!! }

  /**
   * Lists every stored legal document version ordered by document_id, then revision ascending.
   * effective_on is kept as text and never parsed here.
   */
  public override fun <T : Any> selectLegalDocuments(mapper: (
    document_key: String,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) -> T): Query<T> = Query(853614443, selectLegalDocuments, driver, "SaatvaDatabase.sq",
      "selectLegalDocuments",
      "SELECT * FROM legal_document_versions ORDER BY document_id, revision",
      {
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getString(3)!!,
      it.getString(4)!!,
      it.getString(5)!!,
      it.getString(6)!!,
      it.getLong(7)!!,
      it.getLong(8)!!,
      it.getLong(9)!!
    )
  })

  /**
   * Only insertLegalDocument notifies this list. That insert ignores duplicates, so an unchanged
   * re-insert still re-runs observers.
   */
  public override fun selectLegalDocuments(): Query<Legal_document_versions> = selectLegalDocuments { document_key,
      document_id, revision, version, effective_on, public_url, locale, explicit_acceptance_required,
      acknowledgement_required, minimum_revision ->
    Legal_document_versions(
      document_key,
      document_id,
      revision,
      version,
      effective_on,
      public_url,
      locale,
      explicit_acceptance_required,
      acknowledgement_required,
      minimum_revision
    )
  }

  /**
   * The result type SelectLegalHistory is shaped by this query's column list, not by a table.
   * Only legal_action and application_version, positions 3 and 4, may be NULL.
   */
  public override fun <T : Any> selectLegalHistory(user_id: String, mapper: (
    consent_id: String,
    user_id: String,
    granted_at: Long,
    legal_action: String?,
    application_version: String?,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) -> T): Query<T> = SelectLegalHistoryQuery(user_id) {
    // Positions 0 to 4 come from consent_records and 5 to 13 from legal_document_versions. They
    // follow the explicit column list in SelectLegalHistoryQuery, not either table's order.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getString(3),
      it.getString(4),
      it.getString(5)!!,
      it.getLong(6)!!,
      it.getString(7)!!,
      it.getString(8)!!,
      it.getString(9)!!,
      it.getString(10)!!,
      it.getLong(11)!!,
      it.getLong(12)!!,
      it.getLong(13)!!
    )
  }

  /**
   * user_id_ is the row's value. Results include only LEGAL consent rows whose legal_document_key
   * matches a stored document version.
   */
  public override fun selectLegalHistory(user_id: String): Query<SelectLegalHistory> =
      selectLegalHistory(user_id) { consent_id, user_id_, granted_at, legal_action,
      application_version, document_id, revision, version, effective_on, public_url, locale,
      explicit_acceptance_required, acknowledgement_required, minimum_revision ->
    SelectLegalHistory(
      consent_id,
      user_id_,
      granted_at,
      legal_action,
      application_version,
      document_id,
      revision,
      version,
      effective_on,
      public_url,
      locale,
      explicit_acceptance_required,
      acknowledgement_required,
      minimum_revision
    )
  }

  /**
   * The settings flags arrive as plain Long values. No Boolean conversion happens here. Only
   * username, avatar_uri, settings_disappearing_timer_seconds and my_thought may be NULL.
   */
  public override fun <T : Any> selectAccountSettings(user_id: String, mapper: (
    user_id: String,
    phone_number_hash: String,
    username: String?,
    display_name: String,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    status: Long,
    settings_language: Long,
    settings_notifications_enabled: Long,
    settings_media_auto_download: Long,
    settings_disappearing_timer_seconds: Long?,
    settings_theme: String,
    my_thought: String?,
    profile_updated_at: Long,
    settings_contact_discovery_enabled: Long,
    settings_call_notifications_enabled: Long,
    settings_backup_enabled: Long,
    settings_reduced_motion: Long,
  ) -> T): Query<T> = SelectAccountSettingsQuery(user_id) {
    // settings_theme at index 12 is the only settings value read as a String; the other settings
    // columns are Longs passed through unchanged.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2),
      it.getString(3)!!,
      it.getString(4),
      it.getLong(5)!!,
      it.getLong(6)!!,
      it.getLong(7)!!,
      it.getLong(8)!!,
      it.getLong(9)!!,
      it.getLong(10)!!,
      it.getLong(11),
      it.getString(12)!!,
      it.getString(13),
      it.getLong(14)!!,
      it.getLong(15)!!,
      it.getLong(16)!!,
      it.getLong(17)!!,
      it.getLong(18)!!
    )
  }

  /**
   * Returns the whole Users record. saveAccountSettings, saveAccountLanguage, saveBasicIdentity,
   * restoreUser, provisionVerifiedAccount, updateVerifiedMobileLookup and wipeUsers notify it.
   */
  public override fun selectAccountSettings(user_id: String): Query<Users> =
      selectAccountSettings(user_id) { user_id_, phone_number_hash, username, display_name,
      avatar_uri, created_at, updated_at, status, settings_language, settings_notifications_enabled,
      settings_media_auto_download, settings_disappearing_timer_seconds, settings_theme, my_thought,
      profile_updated_at, settings_contact_discovery_enabled, settings_call_notifications_enabled,
      settings_backup_enabled, settings_reduced_motion ->
    Users(
      user_id_,
      phone_number_hash,
      username,
      display_name,
      avatar_uri,
      created_at,
      updated_at,
      status,
      settings_language,
      settings_notifications_enabled,
      settings_media_auto_download,
      settings_disappearing_timer_seconds,
      settings_theme,
      my_thought,
      profile_updated_at,
      settings_contact_discovery_enabled,
      settings_call_notifications_enabled,
      settings_backup_enabled,
      settings_reduced_motion
    )
  }

  public override fun <T : Any> selectOnboarding(user_id: String, device_id: String, mapper: (
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
    profile_completed_at: Long?,
    setup_choice: String?,
    setup_completed_at: Long?,
    completed_at: Long?,
  ) -> T): Query<T> = SelectOnboardingQuery(user_id, device_id) {
    // otp_verified_at is required. The later step timestamps and setup_choice may be NULL, which
    // is how steps not yet marked read back after startOnboarding.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getLong(3),
      it.getString(4),
      it.getLong(5),
      it.getLong(6)
    )
  }

  /**
   * Progress is read for one user_id and device_id pair, so the same user on another device is a
   * different row.
   */
  public override fun selectOnboarding(user_id: String, device_id: String):
      Query<Onboarding_progress> = selectOnboarding(user_id, device_id) { user_id_, device_id_,
      otp_verified_at, profile_completed_at, setup_choice, setup_completed_at, completed_at ->
    Onboarding_progress(
      user_id_,
      device_id_,
      otp_verified_at,
      profile_completed_at,
      setup_choice,
      setup_completed_at,
      completed_at
    )
  }

  public override fun <T : Any> selectSmartPreference(user_id: String, mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T> = SelectSmartPreferenceQuery(user_id) {
    // Same twelve-column consent layout. The SQL returns at most one row: the newest unrevoked
    // smart-features capability record for the user.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getString(4)!!,
      it.getLong(5)!!,
      it.getLong(6),
      it.getLong(7)!!,
      it.getString(8)!!,
      it.getString(9),
      it.getString(10),
      it.getString(11)
    )
  }

  /**
   * Once revokeSmartPreference has stamped revoked_at on every active row, the result is empty,
   * because the SQL requires revoked_at IS NULL.
   */
  public override fun selectSmartPreference(user_id: String): Query<Consent_records> =
      selectSmartPreference(user_id) { consent_id, user_id_, capability, mode, data_categories,
      granted_at, revoked_at, policy_version, record_type, legal_document_key, legal_action,
      application_version ->
    Consent_records(
      consent_id,
      user_id_,
      capability,
      mode,
      data_categories,
      granted_at,
      revoked_at,
      policy_version,
      record_type,
      legal_document_key,
      legal_action,
      application_version
    )
  }

  public override fun <T : Any> selectBackup(backup_id: String, mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T> = SelectBackupQuery(backup_id) {
    // backup_metadata has five columns, each read with !!.
    mapper(
      it.getString(0)!!,
      it.getLong(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getLong(4)!!
    )
  }

  /**
   * backup_id_ carries the row's id, apart from the argument.
   */
  public override fun selectBackup(backup_id: String): Query<Backup_metadata> = selectBackup(backup_id)
      { backup_id_, created_at, device_id, size_bytes, version ->
    Backup_metadata(
      backup_id_,
      created_at,
      device_id,
      size_bytes,
      version
    )
  }

  public override fun <T : Any> selectAllBackups(mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T> = Query(502472572, selectAllBackups, driver, "SaatvaDatabase.sq", "selectAllBackups",
      "SELECT * FROM backup_metadata ORDER BY created_at DESC", {
    mapper(
      it.getString(0)!!,
      it.getLong(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getLong(4)!!
    )
  })

  /**
   * Newest created_at first. insertBackup, deleteBackup and wipeBackups notify this list.
   */
  public override fun selectAllBackups(): Query<Backup_metadata> = selectAllBackups { backup_id,
      created_at, device_id, size_bytes, version ->
    Backup_metadata(
      backup_id,
      created_at,
      device_id,
      size_bytes,
      version
    )
  }

  public override fun <T : Any> selectConversationParticipants(conversation_id: String,
      mapper: (
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long,
  ) -> T): Query<T> = SelectConversationParticipantsQuery(conversation_id) {
    // invited_by at index 4 is the only nullable participant column. Rows are ordered by position,
    // then user_id, so equal positions still sort the same way on every run.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getLong(3)!!,
      it.getString(4),
      it.getLong(5)!!
    )
  }

  /**
   * insertConversationParticipant, deleteConversationParticipants, deleteConversation,
   * wipeConversations and wipeUsers notify this list.
   */
  public override fun selectConversationParticipants(conversation_id: String):
      Query<Conversation_participants> = selectConversationParticipants(conversation_id) { conversation_id_,
      user_id, role, joined_at, invited_by, position ->
    Conversation_participants(
      conversation_id_,
      user_id,
      role,
      joined_at,
      invited_by,
      position
    )
  }

  public override fun <T : Any> selectConversationParticipantDevices(conversation_id: String,
      user_id: String, mapper: (
    conversation_id: String,
    user_id: String,
    device_id: String,
    position: Long,
  ) -> T): Query<T> = SelectConversationParticipantDevicesQuery(conversation_id, user_id) {
    // All four participant-device columns are required. Rows are ordered by position, then
    // device_id.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!
    )
  }

  /**
   * Filters on both conversation_id and user_id, so it returns one user's devices within one
   * conversation.
   */
  public override fun selectConversationParticipantDevices(conversation_id: String, user_id: String):
      Query<Conversation_participant_devices> = selectConversationParticipantDevices(conversation_id,
      user_id) { conversation_id_, user_id_, device_id, position ->
    Conversation_participant_devices(
      conversation_id_,
      user_id_,
      device_id,
      position
    )
  }

  /**
   * Returns the user_id itself when a users row has it, so a non-empty result shows the user is
   * present. An absent user gives no rows.
   */
  public override fun selectParticipantUser(user_id: String): Query<String> =
      SelectParticipantUserQuery(user_id) { it.getString(0)!! }

  public override fun <T : Any> selectIdentityRef(purpose: String, mapper: (
    id: Long,
    purpose: String,
    generation: Long,
    status: String,
  ) -> T): Query<T> = SelectIdentityRefQuery(purpose) {
    // id and generation are Longs and status is text. advanceIdentityGeneration writes 'LIVE' and
    // wipeIdentityRef writes 'WIPED' into status.
    mapper(
      it.getLong(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getString(3)!!
    )
  }

  public override fun selectIdentityRef(purpose: String): Query<Protected_identity_refs> =
      selectIdentityRef(purpose) { id, purpose_, generation, status ->
    Protected_identity_refs(
      id,
      purpose_,
      generation,
      status
    )
  }

  public override fun <T : Any> selectAllIdentityRefs(mapper: (
    id: Long,
    purpose: String,
    generation: Long,
    status: String,
  ) -> T): Query<T> = Query(604172915, selectAllIdentityRefs, driver, "SaatvaDatabase.sq",
      "selectAllIdentityRefs", "SELECT * FROM protected_identity_refs ORDER BY id", {
    // All refs, ordered by id ascending.
    mapper(
      it.getLong(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getString(3)!!
    )
  })

  public override fun selectAllIdentityRefs(): Query<Protected_identity_refs> = selectAllIdentityRefs { id,
      purpose, generation, status ->
    Protected_identity_refs(
      id,
      purpose,
      generation,
      status
    )
  }

  /**
   * Selects purpose and key_material by name, so the mapper does not depend on any other columns
   * identity_keys may have. Both are read with !!.
   */
  public override fun <T : Any> selectLegacyIdentities(mapper: (purpose: String, key_material: ByteArray) -> T): Query<T> = Query(-1363912975, selectLegacyIdentities, driver, "SaatvaDatabase.sq",
      "selectLegacyIdentities", "SELECT purpose, key_material FROM identity_keys",
      {
    mapper(
      it.getString(0)!!,
      it.getBytes(1)!!
    )
  })

  /**
   * Identity_keys is built from just the two selected columns.
   */
  public override fun selectLegacyIdentities(): Query<Identity_keys> = selectLegacyIdentities { purpose,
      key_material ->
    Identity_keys(
      purpose,
      key_material
    )
  }

  /**
   * payload at index 3 may be NULL and reaches the mapper as null.
   */
  public override fun <T : Any> selectSyncOperationById(operation_id: String, mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T> = SelectSyncOperationByIdQuery(operation_id) {
    // Same six-column layout as the other sync operation reads, looked up by one operation_id.
    mapper(
      it.getString(0)!!,
      it.getLong(1)!!,
      it.getString(2)!!,
      it.getBytes(3),
      it.getLong(4)!!,
      it.getString(5)!!
    )
  }

  public override fun selectSyncOperationById(operation_id: String): Query<Sync_operations> =
      selectSyncOperationById(operation_id) { operation_id_, type, target_id, payload, timestamp,
      acknowledged_by ->
    Sync_operations(
      operation_id_,
      type,
      target_id,
      payload,
      timestamp,
      acknowledged_by
    )
  }

  /**
   * Backs selectAccountSettings; user_id is the only bound value.
   */
  private inner class SelectAccountSettingsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectAccountSettings, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1333916796,
        """SELECT * FROM users WHERE user_id = ?""", 1) {
      bindString(1, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectAccountSettings"
  }

  /**
   * Backs selectBackup, binding backup_id.
   */
  private inner class SelectBackupQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackup, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(639545646,
        """SELECT * FROM backup_metadata WHERE backup_id = ?""", 1) {
      bindString(1, backup_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectBackup"
  }

  /**
   * Selects only user_id, so the mapper reads index 0 alone.
   */
  private inner class SelectParticipantUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectParticipantUser, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1586846642,
        """SELECT user_id FROM users WHERE user_id = ?""", 1) {
      bindString(1, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectParticipantUser"
  }

  /**
   * Lists every sync operation ordered by timestamp, then operation_id, so operations with equal
   * timestamps come back in a stable order. payload may be null.
   */
  override fun <T : Any> selectAllSyncOperations(mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T> = Query(-1_021_933_060, selectAllSyncOperations, driver, "SaatvaDatabase.sq",
      "selectAllSyncOperations",
      "SELECT * FROM sync_operations ORDER BY timestamp, operation_id") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectAllSyncOperations(): Query<Sync_operations> = selectAllSyncOperations { operation_id,
      type, target_id, payload, timestamp, acknowledged_by ->
    Sync_operations(
      operation_id,
      type,
      target_id,
      payload,
      timestamp,
      acknowledged_by
    )
  }

  /**
   * expired_at at index 3 stays null until markMessageExpired sets it; the other three columns are
   * required.
   */
  override fun <T : Any> selectMessageExpiry(message_id: String, mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T> = SelectMessageExpiryQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  override fun selectMessageExpiry(message_id: String): Query<Message_expiry> = selectMessageExpiry(message_id) { message_id_,
      peer_device_id, expires_at, expired_at ->
    Message_expiry(
      message_id_,
      peer_device_id,
      expires_at,
      expired_at
    )
  }

  /**
   * expires_at is an upper bound. Rows at or below it with expired_at still NULL are returned
   * earliest first, at most 100 per run. With a bound of 1000, rows at 900 and 1000 qualify and
   * one at 1001 does not. Marking processed rows expired lets the next run reach the following
   * batch.
   */
  override fun <T : Any> selectDueMessages(expires_at: Long, mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T> = SelectDueMessagesQuery(expires_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  /**
   * expires_at_ is the row's value; the function's expires_at is the cutoff.
   */
  override fun selectDueMessages(expires_at: Long): Query<Message_expiry> = selectDueMessages(expires_at) { message_id,
      peer_device_id, expires_at_, expired_at ->
    Message_expiry(
      message_id,
      peer_device_id,
      expires_at_,
      expired_at
    )
  }

  /**
   * disappearing_messages_default at index 6 is the only nullable privacy column. The visibility
   * columns are raw Long codes.
   */
  override fun <T : Any> selectPrivacy(user_id: String, mapper: (
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    profile_photo_visibility: Long,
    about_visibility: Long,
    groups_visibility: Long,
    disappearing_messages_default: Long?,
    fingerprint_lock_enabled: Long,
    two_step_verification_enabled: Long,
  ) -> T): Query<T> = SelectPrivacyQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  /**
   * putPrivacy, updatePrivacy and wipeUsers notify this list.
   */
  override fun selectPrivacy(user_id: String): Query<Privacy_settings> = selectPrivacy(user_id) { user_id_,
      last_seen_visibility, read_receipts_enabled, profile_photo_visibility, about_visibility,
      groups_visibility, disappearing_messages_default, fingerprint_lock_enabled,
      two_step_verification_enabled ->
    Privacy_settings(
      user_id_,
      last_seen_visibility,
      read_receipts_enabled,
      profile_photo_visibility,
      about_visibility,
      groups_visibility,
      disappearing_messages_default,
      fingerprint_lock_enabled,
      two_step_verification_enabled
    )
  }

  /**
   * All three columns are NOT NULL in users, so each is read with !!.
   */
  override fun <T : Any> backupUsers(mapper: (
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ) -> T): Query<T> = Query(1_912_832_022, backupUsers, driver, "SaatvaDatabase.sq", "backupUsers",
      "SELECT user_id, phone_number_hash, display_name FROM users") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  /**
   * A three-column projection of users. Every users write here notifies its list.
   */
  override fun backupUsers(): Query<BackupUsers> = backupUsers { user_id, phone_number_hash,
      display_name ->
    BackupUsers(
      user_id,
      phone_number_hash,
      display_name
    )
  }

  /**
   * Reads the whole message_expiry table with no filter or ordering; expired_at may be null.
   */
  override fun <T : Any> backupExpiry(mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T> = Query(-1_284_879_131, backupExpiry, driver, "SaatvaDatabase.sq",
      "backupExpiry", "SELECT * FROM message_expiry") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  override fun backupExpiry(): Query<Message_expiry> = backupExpiry { message_id, peer_device_id,
      expires_at, expired_at ->
    Message_expiry(
      message_id,
      peer_device_id,
      expires_at,
      expired_at
    )
  }

  /**
   * Reads only the row with id 1, so restore progress is a single-row record. An empty result
   * means startRestore has not run or finishRestore has removed the row.
   */
  override fun <T : Any> restoreProgress(mapper: (
    id: Long,
    reference: String,
    sql_complete: Long,
  ) -> T): Query<T> = Query(1_038_729_611, restoreProgress, driver, "SaatvaDatabase.sq",
      "restoreProgress", "SELECT * FROM restore_progress WHERE id = 1") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  override fun restoreProgress(): Query<Restore_progress> = restoreProgress { id, reference,
      sql_complete ->
    Restore_progress(
      id,
      reference,
      sql_complete
    )
  }

  /**
   * Returns at most 100 jobs ordered by kind, then reference. Jobs past the first 100 become
   * visible only as completeRetention deletes rows ahead of them.
   */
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
   * Backs selectPrivacy, binding user_id.
   */
  private inner class SelectPrivacyQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectPrivacy, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_616_226_916,
        """SELECT * FROM privacy_settings WHERE user_id = ?""", 1) {
      bindString(1, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPrivacy"
  }

  /**
   * EXISTS yields one row holding 0 or 1. true means blocked_users has a row for exactly this
   * blocker and blocked pair, in that direction only.
   */
  override fun selectBlock(blocker_user_id: String, blocked_user_id: String): Query<Boolean> =
      SelectBlockQuery(blocker_user_id, blocked_user_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Looks up a key reference by kind, context_id and sender_device_id, bound in that order. id and
   * initialized come back as Longs.
   */
  override fun <T : Any> selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
    mapper: (
      id: Long,
      kind: String,
      context_id: String,
      sender_device_id: String,
      initialized: Long,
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

  /**
   * The suffixed names keep the row's values apart from the three filter arguments.
   */
  override fun selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String
  ): Query<Protected_key_refs> = selectProtectedKeyRef(kind, context_id, sender_device_id) { id, kind_,
      context_id_, sender_device_id_, initialized ->
    Protected_key_refs(
      id,
      kind_,
      context_id_,
      sender_device_id_,
      initialized
    )
  }

  /**
   * true when session_keys has a row for this conversation and sender device. EXISTS always gives
   * one row, so an absent key reads as false.
   */
  override fun legacySessionKeyExists(conversation_id: String, sender_device_id: String): Query<Boolean> =
      LegacySessionKeyExistsQuery(conversation_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Same one-row EXISTS check against group_sender_keys for a group and sender device.
   */
  override fun legacySenderKeyExists(group_id: String, sender_device_id: String): Query<Boolean> =
      LegacySenderKeyExistsQuery(group_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * joined_at and left_at are nullable and are read without !!. All other columns must be
   * non-NULL.
   */
  override fun <T : Any> selectCallParticipants(call_id: String, mapper: (
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  ) -> T): Query<T> = SelectCallParticipantsQuery(call_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  /**
   * Rows are ordered by position, then user_id, then device_id.
   */
  override fun selectCallParticipants(call_id: String): Query<Call_participants> = selectCallParticipants(call_id) { call_id_,
      user_id, device_id, joined_at, left_at, role, media_state, position ->
    Call_participants(
      call_id_,
      user_id,
      device_id,
      joined_at,
      left_at,
      role,
      media_state,
      position
    )
  }

  /**
   * Maps the storage_key column for one call. The SQL sets no row limit, and an unknown call gives
   * no rows.
   */
  override fun selectCallReferenceStorage(call_id: String): Query<String> =
      SelectCallReferenceStorageQuery(call_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Returns the blob_ref values for a backup_id; the SQL sets no row limit.
   */
  override fun selectBackupBlobRef(backup_id: String): Query<String> =
      SelectBackupBlobRefQuery(backup_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * A plain INSERT, so a row that breaks a constraint on conversations makes the driver throw
   * instead of replacing. Changes to existing rows go through updateConversation or the
   * single-column updates.
   */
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
    // Sixteen placeholders follow the column list order. The count argument must equal the number
    // of ? marks.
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
      // Bind indexes start at 1. Nullable Kotlin values such as title and draft bind as SQL NULL.
      bindString(1, conversation_id)
      bindLong(2, type)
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
    // Outside a transaction the listed queries are notified at once. Inside one, TransacterImpl
    // stores this lambda under the identifier and runs it after commit; a later registration with
    // the same identifier in that transaction is skipped.
    notifyQueries(-1_761_169_108, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  /**
   * Every column except conversation_id is overwritten, so callers must pass back the current
   * values of fields they do not mean to change. An unknown conversation_id updates nothing and
   * raises no error.
   */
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
      // The Kotlin parameter list puts conversation_id last to mirror the SQL, where the WHERE
      // placeholder is index 16.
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
      bindString(16, conversation_id)
    }
    notifyQueries(-1_706_717_380, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  /**
   * Deletes only from conversations but notifies a wide set of reads over messages, media, keys,
   * sync state and participants as well. Observers of those reads re-run after the delete.
   */
  override fun deleteConversation(conversation_id: String) {
    driver.execute(-1_991_927_522, """DELETE FROM conversations WHERE conversation_id = ?""", 1) {
      bindString(1, conversation_id)
    }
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
   * CopyOnWriteArrayList lets notifyQueries iterate a list while listeners are added or removed on
   * another thread. Each add or remove copies the backing array, and an iteration sees the
   * snapshot taken when it began.
   */
  private fun copyOnWriteList(): MutableList<Query<*>> = java.util.concurrent.CopyOnWriteArrayList()

  /**
   * Binder helpers return a SqlPreparedStatement extension lambda that driver.execute applies to
   * the prepared statement. Index 1 is the SET value and index 2 the WHERE key.
   */
  private fun bindUpdateConversationUnreadCount(unread_count: Long, conversation_id: String):
      SqlPreparedStatement.() -> Unit = {
    bindLong(1, unread_count)
    bindString(2, conversation_id)
  }

  /**
   * A null draft binds SQL NULL and clears the column.
   */
  private fun bindUpdateConversationDraft(draft: String?, conversation_id: String):
      SqlPreparedStatement.() -> Unit = {
    bindString(1, draft)
    bindString(2, conversation_id)
  }

  /**
   * Binds the 22 message values in the INSERT column order of insertMessage. envelope is the only
   * bindBytes call.
   */
  private fun bindInsertMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
    bindString(2, conversation_id)
    bindString(3, sender_device_id)
    bindLong(4, sent_at)
    bindLong(5, received_at)
    bindBytes(6, envelope)
    bindString(7, plaintext_cache_content)
    bindString(8, plaintext_cache_media_refs)
    bindString(9, plaintext_cache_encrypted_with)
    bindLong(10, type)
    bindLong(11, status)
    bindString(12, reply_to)
    bindLong(13, edit_revision)
    bindLong(14, disappearing_timer_seconds)
    bindLong(15, deleted_at)
    bindLong(16, deleted_scope)
    bindLong(17, synced)
    bindString(18, reactions)
    bindString(19, metadata_mentions)
    bindString(20, metadata_links)
    bindString(21, metadata_hashtags)
    bindString(22, metadata_language_hints)
  }

  /**
   * Identical to bindInsertMessage position for position, because updateMessage runs the same
   * INSERT OR REPLACE column list.
   */
  private fun bindUpdateMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
    bindString(2, conversation_id)
    bindString(3, sender_device_id)
    bindLong(4, sent_at)
    bindLong(5, received_at)
    bindBytes(6, envelope)
    bindString(7, plaintext_cache_content)
    bindString(8, plaintext_cache_media_refs)
    bindString(9, plaintext_cache_encrypted_with)
    bindLong(10, type)
    bindLong(11, status)
    bindString(12, reply_to)
    bindLong(13, edit_revision)
    bindLong(14, disappearing_timer_seconds)
    bindLong(15, deleted_at)
    bindLong(16, deleted_scope)
    bindLong(17, synced)
    bindString(18, reactions)
    bindString(19, metadata_mentions)
    bindString(20, metadata_links)
    bindString(21, metadata_hashtags)
    bindString(22, metadata_language_hints)
  }

  /**
   * Binds the single placeholder, message_id. deleted_at and deleted_scope are set inside the SQL.
   */
  private fun bindDeleteMessageForMe(message_id: String): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
  }

  /**
   * Same single binding as bindDeleteMessageForMe; the SQL text fixes the scope.
   */
  private fun bindDeleteMessageForEveryone(message_id: String): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
  }

  /**
   * status goes to index 1 and message_id to index 2, following SET then WHERE.
   */
  private fun bindUpdateMessageStatus(status: Long, message_id: String): SqlPreparedStatement.()
      -> Unit = {
    bindLong(1, status)
    bindString(2, message_id)
  }

  /**
   * reactions is a non-null String, so this binder cannot set the column to NULL.
   */
  private fun bindUpdateMessageReactions(reactions: String, message_id: String):
      SqlPreparedStatement.() -> Unit = {
    bindString(1, reactions)
    bindString(2, message_id)
  }

  private fun bindMarkMessageSynced(message_id: String): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
  }

  /**
   * Binds the ten contact values in INSERT column order for insertContact. updateContact binds the
   * same order inline.
   */
  private fun bindInsertContact(
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long
  ): SqlPreparedStatement.() -> Unit = {
    bindString(1, contact_id)
    bindString(2, owner_user_id)
    bindString(3, contact_user_id)
    bindString(4, phone_hash)
    bindString(5, display_name)
    bindString(6, avatar_uri)
    bindLong(7, added_at)
    bindLong(8, source)
    bindLong(9, blocked)
    bindLong(10, favorite)
  }

  /**
   * Sets unread_count to the given value; it is not an increment. Any read-add-write arithmetic
   * happens in the caller.
   */
  override fun updateConversationUnreadCount(unread_count: Long, conversation_id: String) {
    driver.execute(-449749564,
        """UPDATE conversations SET unread_count = ? WHERE conversation_id = ?""", 2,
        bindUpdateConversationUnreadCount(unread_count, conversation_id))
    notifyQueries(-449749564) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  /**
   * A null draft clears the conversation's draft.
   */
  override fun updateConversationDraft(draft: String?, conversation_id: String) {
    driver.execute(2016550853,
        """UPDATE conversations SET draft = ? WHERE conversation_id = ?""", 2,
        bindUpdateConversationDraft(draft, conversation_id))
    notifyQueries(2016550853) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  /**
   * Sets draft to NULL on every conversation that has one. Rows already NULL are skipped by the
   * WHERE clause. No placeholders are bound, hence the count 0.
   */
  override fun clearConversationDrafts() {
    driver.execute(-1421822670,
        """UPDATE conversations SET draft = NULL WHERE draft IS NOT NULL""", 0)
    notifyQueries(-1421822670) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  /**
   * INSERT OR REPLACE means an existing message_id is replaced as a whole row. Fields such as
   * reactions, status and synced take the new values even when the caller only meant to add the
   * message.
   */
  override fun insertMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) {
    driver.execute(-1581767234, """
    |INSERT OR REPLACE INTO messages (
    |    message_id, conversation_id, sender_device_id, sent_at, received_at,
    |    envelope, plaintext_cache_content, plaintext_cache_media_refs, plaintext_cache_encrypted_with,
    |    type, status, reply_to, edit_revision, disappearing_timer_seconds,
    |    deleted_at, deleted_scope, synced, reactions,
    |    metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints
    |) VALUES (
    |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
    |)
  """.trimMargin(), 22,
        bindInsertMessage(message_id, conversation_id, sender_device_id,
          sent_at, received_at, envelope, plaintext_cache_content, plaintext_cache_media_refs,
          plaintext_cache_encrypted_with, type, status, reply_to, edit_revision,
          disappearing_timer_seconds, deleted_at, deleted_scope, synced, reactions,
          metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints))
    // Conversation reads are notified too, although the SQL writes only messages, so conversation
    // list observers re-run after each message insert.
    notifyQueries(-1581767234) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Runs the same INSERT OR REPLACE text as insertMessage under a different identifier. An update
   * for a message that does not exist creates it, and an existing row is replaced whole, not
   * patched.
   */
  override fun updateMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) {
    driver.execute(1728757166, """
    |INSERT OR REPLACE INTO messages (
    |    message_id, conversation_id, sender_device_id, sent_at, received_at,
    |    envelope, plaintext_cache_content, plaintext_cache_media_refs, plaintext_cache_encrypted_with,
    |    type, status, reply_to, edit_revision, disappearing_timer_seconds,
    |    deleted_at, deleted_scope, synced, reactions,
    |    metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints
    |) VALUES (
    |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
    |)
  """.trimMargin(), 22,
        bindUpdateMessage(message_id, conversation_id, sender_device_id,
          sent_at, received_at, envelope, plaintext_cache_content, plaintext_cache_media_refs,
          plaintext_cache_encrypted_with, type, status, reply_to, edit_revision,
          disappearing_timer_seconds, deleted_at, deleted_scope, synced, reactions,
          metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints))
    notifyQueries(1728757166) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * A soft delete: the row stays and only deleted_at and deleted_scope change, with scope 0 here.
   * deleted_at uses the whole-second SQL clock times 1000, while secureSoftDeleteMessage stamps
   * System.currentTimeMillis with millisecond precision.
   */
  override fun deleteMessageForMe(message_id: String) {
    driver.execute(253575445,
        """UPDATE messages SET deleted_at = strftime('%s','now')*1000, deleted_scope = 0 WHERE message_id = ?""", 1,
        bindDeleteMessageForMe(message_id))
    notifyQueries(253575445) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * The same soft delete with deleted_scope 1. No content columns are cleared, unlike
   * applyMessageTombstone.
   */
  override fun deleteMessageForEveryone(message_id: String) {
    driver.execute(1214546728,
        """UPDATE messages SET deleted_at = strftime('%s','now')*1000, deleted_scope = 1 WHERE message_id = ?""", 1,
        bindDeleteMessageForEveryone(message_id))
    notifyQueries(1214546728) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }
  /**
   * Tombstones through secureTombstone with deleted_scope 0, the same scope deleteMessageForMe
   * writes.
   */
  override fun secureSoftDeleteMessage(message_id: String) = secureTombstone(message_id, 0)

  /**
   * Tombstones through secureTombstone with deleted_scope 1, the same scope
   * deleteMessageForEveryone writes.
   */
  override fun secureDeleteMessage(message_id: String) = secureTombstone(message_id, 1)

  /**
   * The same projection a received deletion gets: replies lose their link, the message's media rows
   * go and the row keeps only its tombstone, all in one transaction with secure_delete on.
   */
  private fun secureTombstone(message_id: String, deleted_scope: Long) = transaction {
    // Turns secure_delete on first, so the deletes and overwrites that follow in this transaction
    // are covered by it.
    secureLegacyDeletion()
    // Clears reply_to on the other messages that point at this one, so no reply keeps a link to
    // the tombstoned message.
    clearReplyReferences(message_id)
    // Deletes the media_refs rows attached to this message. message_id is non-null here, so the =
    // form of the statement runs.
    eraseExpiredMedia(message_id)
    // Runs last, stamping deleted_at from the JVM clock in milliseconds and wiping the row's
    // content columns. If any step throws, transaction rolls back all four. The notifications the
    // steps queued are delivered only after a successful commit.
    applyMessageTombstone(System.currentTimeMillis(), deleted_scope, message_id)
  }


  /**
   * Overwrites status for one message. No rule about which status may follow which is checked
   * here.
   */
  override fun updateMessageStatus(status: Long, message_id: String) {
    driver.execute(-101187776,
        """UPDATE messages SET status = ? WHERE message_id = ?""", 2,
        bindUpdateMessageStatus(status, message_id))
    notifyQueries(-101187776) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Replaces the reactions text wholesale; merging with existing reactions is the caller's job.
   */
  override fun updateMessageReactions(reactions: String, message_id: String) {
    driver.execute(1529303388,
        """UPDATE messages SET reactions = ? WHERE message_id = ?""", 2,
        bindUpdateMessageReactions(reactions, message_id))
    notifyQueries(1529303388) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Sets synced to 1 for one message, which drops it from selectUnsyncedMessages when observers
   * re-run.
   */
  override fun markMessageSynced(message_id: String) {
    driver.execute(-902881212,
        """UPDATE messages SET synced = 1 WHERE message_id = ?""", 1,
        bindMarkMessageSynced(message_id))
    notifyQueries(-902881212) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * INSERT OR REPLACE makes this an upsert: a row conflicting on a unique key of contacts is
   * removed and the new one inserted.
   */
  override fun insertContact(
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long
  ) {
    driver.execute(-1585165865, """
    |INSERT OR REPLACE INTO contacts (
    |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
    |    avatar_uri, added_at, source, blocked, favorite
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
  """.trimMargin(), 10,
        bindInsertContact(contact_id, owner_user_id, contact_user_id,
          phone_hash, display_name, avatar_uri, added_at, source, blocked, favorite))
    // Notifies every contact read, including selectAccountContactBlock, since a replaced row may
    // carry a different blocked value.
    notifyQueries(-1585165865) {
      database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectContactById
    }
  }

  /**
   * Runs the same upsert as insertContact but binds inline, so a contact that does not exist yet
   * is inserted.
   */
  override fun updateContact(
    contact_id: kotlin.String,
    owner_user_id: kotlin.String,
    contact_user_id: kotlin.String?,
    phone_hash: kotlin.String?,
    display_name: kotlin.String,
    avatar_uri: kotlin.String?,
    added_at: kotlin.Long,
    source: kotlin.Long,
    blocked: kotlin.Long,
    favorite: kotlin.Long,
  ) {
    driver.execute(1725358535, """
        |INSERT OR REPLACE INTO contacts (
        |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
        |    avatar_uri, added_at, source, blocked, favorite
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
      // Indexes are 1-based and follow the column list order; the count passed above (10) must
      // equal the number of placeholders.
      bindString(1, contact_id)
      bindString(2, owner_user_id)
      bindString(3, contact_user_id)
      bindString(4, phone_hash)
      bindString(5, display_name)
      bindString(6, avatar_uri)
      bindLong(7, added_at)
      bindLong(8, source)
      bindLong(9, blocked)
      bindLong(10, favorite)
    }
    notifyQueries(1725358535,
        {database.saatvaDatabaseQueries.selectBlockedContacts +
    database.saatvaDatabaseQueries.searchContacts +
    database.saatvaDatabaseQueries.selectAllContacts +
    database.saatvaDatabaseQueries.selectAccountContactBlock +
    database.saatvaDatabaseQueries.selectContactById})
  }

  /**
   * A hard delete by contact_id; the blocked flag stored on the row goes with it.
   */
  override fun deleteContact(contact_id: kotlin.String) {
    driver.execute(-1278430555, """DELETE FROM contacts WHERE contact_id = ?""", 1) {
          bindString(1, contact_id)
        }
    notifyQueries(-1278430555, {
          database.saatvaDatabaseQueries.selectBlockedContacts +
    database.saatvaDatabaseQueries.searchContacts +
    database.saatvaDatabaseQueries.selectAllContacts +
    database.saatvaDatabaseQueries.selectAccountContactBlock +
    database.saatvaDatabaseQueries.selectContactById
        })
  }

  /**
   * Sets blocked on every contact of owner whose contact_user_id matches target. A null target
   * switches the SQL to IS, so all of that owner's contacts with no linked user change together.
   * execute gets a null identifier because the SQL text varies, while notifyQueries still needs a
   * fixed number to register in a transaction.
   */
  override fun setAccountContactBlocked(
    blocked: kotlin.Long,
    owner: kotlin.String,
    target: kotlin.String?,
  ) {
    driver.execute(null,
        """UPDATE contacts SET blocked = ? WHERE owner_user_id = ? AND contact_user_id ${ if (target == null) "IS" else "=" } ?""",
        3) {
          bindLong(1, blocked)
          bindString(2, owner)
          bindString(3, target)
        }
    notifyQueries(-338769593, {
          database.saatvaDatabaseQueries.selectBlockedContacts +
    database.saatvaDatabaseQueries.searchContacts +
    database.saatvaDatabaseQueries.selectAllContacts +
    database.saatvaDatabaseQueries.selectAccountContactBlock +
    database.saatvaDatabaseQueries.selectContactById
        })
  }

  /**
   * An INSERT OR REPLACE upsert over all 17 device columns, every value required.
   */
  override fun insertDevice(
    device_id: kotlin.String,
    user_id: kotlin.String,
    platform: kotlin.Long,
    device_name: kotlin.String,
    identity_key_public: kotlin.String,
    signed_pre_key_public: kotlin.String,
    pre_key_bundle: kotlin.String,
    linked_at: kotlin.Long,
    last_active_at: kotlin.Long,
    status: kotlin.Long,
    permissions_send_messages: kotlin.Long,
    permissions_receive_calls: kotlin.Long,
    permissions_sync_history: kotlin.Long,
    permissions_manage_contacts: kotlin.Long,
    permissions_manage_devices: kotlin.Long,
    permissions_change_recovery: kotlin.Long,
    permissions_view_audit: kotlin.Long,
  ) {
    driver.execute(-585701953, """
        |INSERT OR REPLACE INTO devices (
        |    device_id, user_id, platform, device_name, identity_key_public,
        |    signed_pre_key_public, pre_key_bundle, linked_at, last_active_at,
        |    status, permissions_send_messages, permissions_receive_calls,
        |    permissions_sync_history, permissions_manage_contacts, permissions_manage_devices,
        |    permissions_change_recovery, permissions_view_audit
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
      bindString(1, device_id)
      bindString(2, user_id)
      bindLong(3, platform)
      bindString(4, device_name)
      bindString(5, identity_key_public)
      bindString(6, signed_pre_key_public)
      bindString(7, pre_key_bundle)
      bindLong(8, linked_at)
      bindLong(9, last_active_at)
      bindLong(10, status)
      bindLong(11, permissions_send_messages)
      bindLong(12, permissions_receive_calls)
      bindLong(13, permissions_sync_history)
      bindLong(14, permissions_manage_contacts)
      bindLong(15, permissions_manage_devices)
      bindLong(16, permissions_change_recovery)
      bindLong(17, permissions_view_audit)
    }
    notifyQueries(-585701953,
        {database.saatvaDatabaseQueries.selectAllDevices +
    database.saatvaDatabaseQueries.selectActiveDevices +
    database.saatvaDatabaseQueries.selectDeviceById})
  }

  /**
   * The same upsert statement as insertDevice, so updating an unknown device_id inserts it.
   */
  override fun updateDevice(
    device_id: kotlin.String,
    user_id: kotlin.String,
    platform: kotlin.Long,
    device_name: kotlin.String,
    identity_key_public: kotlin.String,
    signed_pre_key_public: kotlin.String,
    pre_key_bundle: kotlin.String,
    linked_at: kotlin.Long,
    last_active_at: kotlin.Long,
    status: kotlin.Long,
    permissions_send_messages: kotlin.Long,
    permissions_receive_calls: kotlin.Long,
    permissions_sync_history: kotlin.Long,
    permissions_manage_contacts: kotlin.Long,
    permissions_manage_devices: kotlin.Long,
    permissions_change_recovery: kotlin.Long,
    permissions_view_audit: kotlin.Long,
  ) {
    driver.execute(2014941135, """
        |INSERT OR REPLACE INTO devices (
        |    device_id, user_id, platform, device_name, identity_key_public,
        |    signed_pre_key_public, pre_key_bundle, linked_at, last_active_at,
        |    status, permissions_send_messages, permissions_receive_calls,
        |    permissions_sync_history, permissions_manage_contacts, permissions_manage_devices,
        |    permissions_change_recovery, permissions_view_audit
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
      bindString(1, device_id)
      bindString(2, user_id)
      bindLong(3, platform)
      bindString(4, device_name)
      bindString(5, identity_key_public)
      bindString(6, signed_pre_key_public)
      bindString(7, pre_key_bundle)
      bindLong(8, linked_at)
      bindLong(9, last_active_at)
      bindLong(10, status)
      bindLong(11, permissions_send_messages)
      bindLong(12, permissions_receive_calls)
      bindLong(13, permissions_sync_history)
      bindLong(14, permissions_manage_contacts)
      bindLong(15, permissions_manage_devices)
      bindLong(16, permissions_change_recovery)
      bindLong(17, permissions_view_audit)
    }
    notifyQueries(2014941135,
        {database.saatvaDatabaseQueries.selectAllDevices +
    database.saatvaDatabaseQueries.selectActiveDevices +
    database.saatvaDatabaseQueries.selectDeviceById})
  }

  /**
   * Deleting a device also notifies sync state, onboarding and participant-device reads, each of
   * which filters on device_id.
   */
  override fun deleteDevice(device_id: kotlin.String) {
    driver.execute(-2099827919, """DELETE FROM devices WHERE device_id = ?""", 1) {
          bindString(1, device_id)
        }
    notifyQueries(-2099827919, {
          database.saatvaDatabaseQueries.selectAllDevices +
    database.saatvaDatabaseQueries.selectActiveDevices +
    database.saatvaDatabaseQueries.selectSyncState +
    database.saatvaDatabaseQueries.selectOnboarding +
    database.saatvaDatabaseQueries.selectConversationParticipantDevices +
    database.saatvaDatabaseQueries.selectDeviceById
        })
  }

  /**
   * A plain INSERT: a new call that breaks a constraint on calls throws. Null metrics bind as SQL
   * NULL through bindDouble.
   */
  override fun insertCall(
    call_id: kotlin.String,
    type: kotlin.Long,
    initiator_device_id: kotlin.String,
    started_at: kotlin.Long,
    connected_at: kotlin.Long?,
    ended_at: kotlin.Long?,
    end_reason: kotlin.Long,
    recording_ref_id: kotlin.String?,
    transcript_ref_id: kotlin.String?,
    summary_ref_id: kotlin.String?,
    metadata_ice_servers: kotlin.String,
    metadata_sfu_endpoint: kotlin.String?,
    metadata_e2ee_key_fingerprint: kotlin.String?,
    metadata_avg_latency_ms: kotlin.Double?,
    metadata_packet_loss_percent: kotlin.Double?,
    metadata_jitter_ms: kotlin.Double?,
  ) {
    driver.execute(-255391737, """
        |INSERT INTO calls (
        |    call_id, type, initiator_device_id, started_at, connected_at, ended_at,
        |    end_reason, recording_ref_id, transcript_ref_id, summary_ref_id,
        |    metadata_ice_servers, metadata_sfu_endpoint, metadata_e2ee_key_fingerprint,
        |    metadata_avg_latency_ms, metadata_packet_loss_percent, metadata_jitter_ms
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 16) {
      bindString(1, call_id)
      bindLong(2, type)
      bindString(3, initiator_device_id)
      bindLong(4, started_at)
      bindLong(5, connected_at)
      bindLong(6, ended_at)
      bindLong(7, end_reason)
      bindString(8, recording_ref_id)
      bindString(9, transcript_ref_id)
      bindString(10, summary_ref_id)
      bindString(11, metadata_ice_servers)
      bindString(12, metadata_sfu_endpoint)
      bindString(13, metadata_e2ee_key_fingerprint)
      bindDouble(14, metadata_avg_latency_ms)
      bindDouble(15, metadata_packet_loss_percent)
      bindDouble(16, metadata_jitter_ms)
    }
    notifyQueries(-255391737,
        {database.saatvaDatabaseQueries.selectCallById +
    database.saatvaDatabaseQueries.selectRecentCalls +
    database.saatvaDatabaseQueries.selectAllCalls})
  }

  /**
   * Rewrites every column except call_id, so unchanged fields must be passed back with their
   * current values. An unknown call_id matches no row and changes nothing.
   */
  override fun updateCall(
    type: kotlin.Long,
    initiator_device_id: kotlin.String,
    started_at: kotlin.Long,
    connected_at: kotlin.Long?,
    ended_at: kotlin.Long?,
    end_reason: kotlin.Long,
    recording_ref_id: kotlin.String?,
    transcript_ref_id: kotlin.String?,
    summary_ref_id: kotlin.String?,
    metadata_ice_servers: kotlin.String,
    metadata_sfu_endpoint: kotlin.String?,
    metadata_e2ee_key_fingerprint: kotlin.String?,
    metadata_avg_latency_ms: kotlin.Double?,
    metadata_packet_loss_percent: kotlin.Double?,
    metadata_jitter_ms: kotlin.Double?,
    call_id: kotlin.String,
  ) {
    driver.execute(-1517488617, """
        |UPDATE calls SET type = ?, initiator_device_id = ?,
        |    started_at = ?, connected_at = ?, ended_at = ?,
        |    end_reason = ?, recording_ref_id = ?,
        |    transcript_ref_id = ?, summary_ref_id = ?,
        |    metadata_ice_servers = ?, metadata_sfu_endpoint = ?,
        |    metadata_e2ee_key_fingerprint = ?,
        |    metadata_avg_latency_ms = ?,
        |    metadata_packet_loss_percent = ?, metadata_jitter_ms = ?
        |WHERE call_id = ?
        """.trimMargin(), 16) {
      // SET placeholders come first, so call_id is bound last at index 16, after the fifteen SET
      // values.
      bindLong(1, type)
      bindString(2, initiator_device_id)
      bindLong(3, started_at)
      bindLong(4, connected_at)
      bindLong(5, ended_at)
      bindLong(6, end_reason)
      bindString(7, recording_ref_id)
      bindString(8, transcript_ref_id)
      bindString(9, summary_ref_id)
      bindString(10, metadata_ice_servers)
      bindString(11, metadata_sfu_endpoint)
      bindString(12, metadata_e2ee_key_fingerprint)
      bindDouble(13, metadata_avg_latency_ms)
      bindDouble(14, metadata_packet_loss_percent)
      bindDouble(15, metadata_jitter_ms)
      bindString(16, call_id)
    }
    notifyQueries(-1517488617,
        {database.saatvaDatabaseQueries.selectCallById +
    database.saatvaDatabaseQueries.selectRecentCalls +
    database.saatvaDatabaseQueries.selectAllCalls})
  }

  /**
   * Also notifies the call participant and call reference storage reads, which filter on call_id.
   */
  override fun deleteCall(call_id: kotlin.String) {
    driver.execute(543031801, """DELETE FROM calls WHERE call_id = ?""", 1) {
          bindString(1, call_id)
        }
    notifyQueries(543031801, {
          database.saatvaDatabaseQueries.selectCallById +
    database.saatvaDatabaseQueries.selectRecentCalls +
    database.saatvaDatabaseQueries.selectCallReferenceStorage +
    database.saatvaDatabaseQueries.selectAllCalls +
    database.saatvaDatabaseQueries.selectCallParticipants
        })
  }

  /**
   * An upsert of one media row. sha256 binds as a blob through bindBytes.
   */
  override fun insertMedia(
    media_id: kotlin.String,
    conversation_id: kotlin.String,
    message_id: kotlin.String?,
    type: kotlin.Long,
    mime_type: kotlin.String,
    size_bytes: kotlin.Long,
    sha256: kotlin.ByteArray,
    encrypted_blob_uri: kotlin.String,
    thumbnail_uri: kotlin.String?,
    width: kotlin.Long?,
    height: kotlin.Long?,
    duration_ms: kotlin.Long?,
    uploaded_at: kotlin.Long,
    upload_status: kotlin.Long,
    encryption_key: kotlin.String,
  ) {
    driver.execute(682137435, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
      bindString(1, media_id)
      bindString(2, conversation_id)
      bindString(3, message_id)
      bindLong(4, type)
      bindString(5, mime_type)
      bindLong(6, size_bytes)
      bindBytes(7, sha256)
      bindString(8, encrypted_blob_uri)
      bindString(9, thumbnail_uri)
      bindLong(10, width)
      bindLong(11, height)
      bindLong(12, duration_ms)
      bindLong(13, uploaded_at)
      bindLong(14, upload_status)
      bindString(15, encryption_key)
    }
    notifyQueries(682137435,
        {database.saatvaDatabaseQueries.selectMediaByConversation +
    database.saatvaDatabaseQueries.selectMediaById +
    database.saatvaDatabaseQueries.selectMediaByMessage})
  }

  /**
   * The same INSERT OR REPLACE text as insertMedia under its own identifier, so updating a missing
   * media_id inserts it.
   */
  override fun updateMedia(
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) {
    driver.execute(211839819, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
      bindString(1, media_id)
      bindString(2, conversation_id)
      bindString(3, message_id)
      bindLong(4, type)
      bindString(5, mime_type)
      bindLong(6, size_bytes)
      bindBytes(7, sha256)
      bindString(8, encrypted_blob_uri)
      bindString(9, thumbnail_uri)
      bindLong(10, width)
      bindLong(11, height)
      bindLong(12, duration_ms)
      bindLong(13, uploaded_at)
      bindLong(14, upload_status)
      bindString(15, encryption_key)
    }
    notifyQueries(211839819, {database.saatvaDatabaseQueries.selectMediaByConversation + database.saatvaDatabaseQueries.selectMediaById + database.saatvaDatabaseQueries.selectMediaByMessage})
  }

  /**
   * Removes one media row by id. This SQL does nothing to the blob that encrypted_blob_uri names.
   */
  override fun deleteMedia(media_id: String) {
    driver.execute(-336536663, """DELETE FROM media_refs WHERE media_id = ?""", 1) {
      bindString(1, media_id)
    }
    notifyQueries(-336536663, {database.saatvaDatabaseQueries.selectMediaByConversation + database.saatvaDatabaseQueries.selectMediaById + database.saatvaDatabaseQueries.selectMediaByMessage})
  }

  /**
   * An upsert on profile_photos. The statement changes only this row's is_current, so keeping one
   * current photo per user is up to the caller.
   */
  override fun upsertPhoto(
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) {
    driver.execute(203401459, """
        |INSERT OR REPLACE INTO profile_photos (
        |    user_id, photo_id, attachment_id, mime_type, size_bytes, sha256, uploaded_at, is_current
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
      bindString(1, user_id)
      bindString(2, photo_id)
      bindString(3, attachment_id)
      bindString(4, mime_type)
      bindLong(5, size_bytes)
      bindString(6, sha256)
      bindLong(7, uploaded_at)
      bindLong(8, is_current)
    }
    notifyQueries(203401459, {database.saatvaDatabaseQueries.selectPhotoById + database.saatvaDatabaseQueries.selectCurrentPhotoByUser + database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails + database.saatvaDatabaseQueries.selectPhotoByHash})
  }

  /**
   * Deletes by the user_id and photo_id pair; either value alone matches nothing.
   */
  override fun removePhoto(user_id: String, photo_id: String) {
    driver.execute(494606014, """DELETE FROM profile_photos WHERE user_id = ? AND photo_id = ?""", 2) {
      bindString(1, user_id)
      bindString(2, photo_id)
    }
    notifyQueries(494606014, {database.saatvaDatabaseQueries.selectPhotoById + database.saatvaDatabaseQueries.selectCurrentPhotoByUser + database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails + database.saatvaDatabaseQueries.selectPhotoByHash})
  }

  /**
   * An upsert of the sync state for one device and conversation; merkle_root binds as bytes.
   */
  override fun upsertSyncState(
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String,
  ) {
    driver.execute(-2131737353, """
        |INSERT OR REPLACE INTO sync_states (
        |    device_id, conversation_id, merkle_root, vector_clock, last_synced_at, pending_operations
        |) VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
      bindString(1, device_id)
      bindString(2, conversation_id)
      bindBytes(3, merkle_root)
      bindString(4, vector_clock)
      bindLong(5, last_synced_at)
      bindString(6, pending_operations)
    }
    notifyQueries(-2131737353, {database.saatvaDatabaseQueries.selectSyncState})
  }

  /**
   * A plain INSERT of a sync operation. payload may be null and binds as SQL NULL.
   */
  override fun insertSyncOperation(
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) {
    driver.execute(121461123, """
        |INSERT INTO sync_operations (operation_id, type, target_id, payload, timestamp, acknowledged_by)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
      bindString(1, operation_id)
      bindLong(2, type)
      bindString(3, target_id)
      bindBytes(4, payload)
      bindLong(5, timestamp)
      bindString(6, acknowledged_by)
    }
    notifyQueries(121461123, {database.saatvaDatabaseQueries.selectAllSyncOperations + database.saatvaDatabaseQueries.selectSyncOperationById + database.saatvaDatabaseQueries.selectPendingSyncOperations})
  }

  /**
   * Replaces acknowledged_by outright, so a caller adding a device must pass the whole updated
   * text. selectPendingSyncOperations then checks whether a device id appears anywhere in it.
   */
  override fun acknowledgeSyncOperation(acknowledged_by: String, operation_id: String) {
    driver.execute(156193568, """UPDATE sync_operations SET acknowledged_by = ? WHERE operation_id = ?""", 2) {
      bindString(1, acknowledged_by)
      bindString(2, operation_id)
    }
    notifyQueries(156193568, {database.saatvaDatabaseQueries.selectAllSyncOperations + database.saatvaDatabaseQueries.selectSyncOperationById + database.saatvaDatabaseQueries.selectPendingSyncOperations})
  }

  /**
   * A plain INSERT into the queue. requeueOutboundQueueItem is the upsert variant for an id that
   * may already be present.
   */
  override fun insertOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    driver.execute(-1355266133, """
        |INSERT INTO outbound_queue (id, payload, attempts, next_retry_at, created_at)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
      bindString(1, id)
      bindBytes(2, payload)
      bindLong(3, attempts)
      bindLong(4, next_retry_at)
      bindLong(5, created_at)
    }
    notifyQueries(-1355266133, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  /**
   * Removes only the single earliest item that is due now, chosen by the subquery's ORDER BY
   * next_retry_at LIMIT 1. If nothing is due, the subquery yields NULL, id = NULL matches no row,
   * and nothing is deleted. A count of 0 and a null binder fit because the SQL has no
   * placeholders.
   */
  override fun dequeueOutboundQueueItem() {
    driver.execute(554662580, """
        |DELETE FROM outbound_queue WHERE id = (
        |    SELECT id FROM outbound_queue
        |    WHERE next_retry_at <= strftime('%s','now')*1000
        |    ORDER BY next_retry_at ASC LIMIT 1
        |)
        """.trimMargin(), 0, null)
    notifyQueries(554662580, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  /**
   * INSERT OR REPLACE, so the same id can be put back with a new attempts count and next_retry_at.
   */
  override fun requeueOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    driver.execute(-383431962, """
        |INSERT OR REPLACE INTO outbound_queue (id, payload, attempts, next_retry_at, created_at)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
      bindString(1, id)
      bindBytes(2, payload)
      bindLong(3, attempts)
      bindLong(4, next_retry_at)
      bindLong(5, created_at)
    }
    notifyQueries(-383431962, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  /**
   * Deletes by id whether or not the item is due yet.
   */
  override fun removeOutboundQueueItem(id: String) {
    driver.execute(52232512, """DELETE FROM outbound_queue WHERE id = ?""", 1) {
      bindString(1, id)
    }
    notifyQueries(52232512, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  /**
   * Updates attempts and next_retry_at together. Writing attempts 3 with a later next_retry_at
   * hides the item from selectPendingOutboundQueueItems until the clock passes that time.
   */
  override fun updateOutboundQueueAttempts(
    attempts: Long,
    next_retry_at: Long,
    id: String,
  ) {
    driver.execute(-693486642, """UPDATE outbound_queue SET attempts = ?, next_retry_at = ? WHERE id = ?""", 3) {
      bindLong(1, attempts)
      bindLong(2, next_retry_at)
      bindString(3, id)
    }
    notifyQueries(-693486642, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  /**
   * Upserts the key material for a purpose; selectIdentityKey and selectLegacyIdentities observers
   * re-run.
   */
  override fun insertIdentityKey(purpose: String, key_material: ByteArray) {
    driver.execute(-1608612104, """INSERT OR REPLACE INTO identity_keys (purpose, key_material) VALUES (?, ?)""", 2) {
      bindString(1, purpose)
      bindBytes(2, key_material)
    }
    notifyQueries(-1608612104, {database.saatvaDatabaseQueries.selectLegacyIdentities + database.saatvaDatabaseQueries.selectIdentityKey})
  }

  /**
   * Upserts the whole session row. The seven key fields bind with bindBytes and the three counters
   * with bindLong.
   */
  override fun insertSessionKey(
    conversation_id: String,
    sender_device_id: String,
    session_id: String,
    sender_device_id_key: String,
    recipient_device_id: String,
    root_key: ByteArray,
    chain_key_send: ByteArray,
    chain_key_receive: ByteArray,
    ratchet_key_pair_send_public: ByteArray,
    ratchet_key_pair_send_private: ByteArray,
    ratchet_key_pair_receive_public: ByteArray,
    ratchet_key_pair_receive_private: ByteArray,
    message_number_send: Long,
    message_number_receive: Long,
    previous_counter: Long,
  ) {
    driver.execute(1011187410, """
        |INSERT OR REPLACE INTO session_keys (
        |    conversation_id, sender_device_id, session_id, sender_device_id_key,
        |    recipient_device_id, root_key, chain_key_send, chain_key_receive,
        |    ratchet_key_pair_send_public, ratchet_key_pair_send_private,
        |    ratchet_key_pair_receive_public, ratchet_key_pair_receive_private,
        |    message_number_send, message_number_receive, previous_counter
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
      bindString(1, conversation_id)
      bindString(2, sender_device_id)
      bindString(3, session_id)
      bindString(4, sender_device_id_key)
      bindString(5, recipient_device_id)
      bindBytes(6, root_key)
      bindBytes(7, chain_key_send)
      bindBytes(8, chain_key_receive)
      bindBytes(9, ratchet_key_pair_send_public)
      bindBytes(10, ratchet_key_pair_send_private)
      bindBytes(11, ratchet_key_pair_receive_public)
      bindBytes(12, ratchet_key_pair_receive_private)
      bindLong(13, message_number_send)
      bindLong(14, message_number_receive)
      bindLong(15, previous_counter)
    }
    notifyQueries(1011187410, {database.saatvaDatabaseQueries.legacySessionKeyExists + database.saatvaDatabaseQueries.selectSessionKey})
  }

  /**
   * Upserts one group sender key row, with key_id bound as a Long at index 3.
   */
  public override fun insertSenderKey(
    group_id: String,
    sender_device_id: String,
    key_id: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray,
  ) {
    driver.execute(1812297697, """
    |INSERT OR REPLACE INTO group_sender_keys (
    |    group_id, sender_device_id, key_id, chain_key,
    |    signature_key_pair_public, signature_key_pair_private
    |) VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
      bindString(1, group_id)
      bindString(2, sender_device_id)
      bindLong(3, key_id)
      bindBytes(4, chain_key)
      bindBytes(5, signature_key_pair_public)
      bindBytes(6, signature_key_pair_private)
    }
    notifyQueries(1812297697, {database.saatvaDatabaseQueries.legacySenderKeyExists +
        database.saatvaDatabaseQueries.selectSenderKey})
  }

  /**
   * Changes only the row whose purpose is the literal 'master'. With no such row, nothing is
   * updated and no row is created.
   */
  public override fun updateMasterKey(key_material: ByteArray) {
    driver.execute(834615428, """UPDATE identity_keys SET key_material = ? WHERE purpose = 'master'""", 1) {
      bindBytes(1, key_material)
    }
    notifyQueries(834615428, {database.saatvaDatabaseQueries.selectLegacyIdentities +
        database.saatvaDatabaseQueries.selectIdentityKey})
  }

  /**
   * Writes eight columns and leaves out record_type and the legal columns. A new row takes those
   * columns' defaults, and a replaced row loses its previous values for them.
   */
  public override fun upsertConsentRecord(
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
  ) {
    driver.execute(352728780, """
    |INSERT OR REPLACE INTO consent_records (
    |    consent_id, user_id, capability, mode, data_categories, granted_at, revoked_at, policy_version
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 8) {
      bindString(1, consent_id)
      bindString(2, user_id)
      bindString(3, capability)
      bindLong(4, mode)
      bindString(5, data_categories)
      bindLong(6, granted_at)
      bindLong(7, revoked_at)
      bindLong(8, policy_version)
    }
    notifyQueries(352728780, {database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference})
  }

  /**
   * Stamps revoked_at with the whole-second clock times 1000 and replaces data_categories on every
   * CAPABILITY row with this capability, whatever its user_id. Rows already revoked are stamped
   * again.
   */
  public override fun revokeConsentRecord(data_categories: String, capability: String) {
    driver.execute(1249109717, """UPDATE consent_records SET revoked_at = strftime('%s','now')*1000, data_categories = ? WHERE capability = ? AND record_type = 'CAPABILITY'""", 2) {
      bindString(1, data_categories)
      bindString(2, capability)
    }
    notifyQueries(1249109717, {database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference})
  }

  /**
   * INSERT OR IGNORE: a version that collides with an existing row keeps the stored values, and
   * the new ones are dropped without error.
   */
  public override fun insertLegalDocument(
    document_key: String,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) {
    driver.execute(-696479893, """
        |INSERT OR IGNORE INTO legal_document_versions(document_key,document_id,revision,version,effective_on,public_url,locale,explicit_acceptance_required,acknowledgement_required,minimum_revision)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
      bindString(1, document_key)
      bindString(2, document_id)
      bindLong(3, revision)
      bindString(4, version)
      bindString(5, effective_on)
      bindString(6, public_url)
      bindString(7, locale)
      bindLong(8, explicit_acceptance_required)
      bindLong(9, acknowledgement_required)
      bindLong(10, minimum_revision)
    }
    notifyQueries(-696479893, {database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectLegalDocuments})
  }

  /**
   * Seven placeholders cover eleven columns; mode 0, data_categories '[]', policy_version 1 and
   * record_type 'LEGAL' are literals in the SQL. OR IGNORE means a repeated consent_id leaves the
   * first acceptance in place.
   */
  public override fun insertLegalAcceptance(
    consent_id: String,
    user_id: String,
    capability: String,
    granted_at: Long,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) {
    driver.execute(286071975, """
        |INSERT OR IGNORE INTO consent_records(consent_id,user_id,capability,mode,data_categories,granted_at,policy_version,record_type,legal_document_key,legal_action,application_version)
        |VALUES (?,?,?,0,'[]',?,1,'LEGAL',?,?,?)
        """.trimMargin(), 7) {
      bindString(1, consent_id)
      bindString(2, user_id)
      bindString(3, capability)
      bindLong(4, granted_at)
      bindString(5, legal_document_key)
      bindString(6, legal_action)
      bindString(7, application_version)
    }
    notifyQueries(286071975, {database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference})
  }

  /**
   * Sets nine settings columns for one user and nothing else. display_name, avatar_uri and
   * updated_at are untouched, so updated_at does not move.
   */
  public override fun saveAccountSettings(
    language: Long,
    theme: String,
    notifications: Long,
    auto_download: Long,
    disappearing_timer: Long?,
    discovery: Long,
    call_notifications: Long,
    backup: Long,
    reduced_motion: Long,
    user_id: String,
  ) {
    driver.execute(-1371817757, """
        |UPDATE users SET settings_language = ?, settings_theme = ?,
        | settings_notifications_enabled = ?, settings_media_auto_download = ?,
        | settings_disappearing_timer_seconds = ?,
        | settings_contact_discovery_enabled = ?, settings_call_notifications_enabled = ?,
        | settings_backup_enabled = ?, settings_reduced_motion = ? WHERE user_id = ?
        """.trimMargin(), 10) {
      bindLong(1, language)
      bindString(2, theme)
      bindLong(3, notifications)
      bindLong(4, auto_download)
      bindLong(5, disappearing_timer)
      bindLong(6, discovery)
      bindLong(7, call_notifications)
      bindLong(8, backup)
      bindLong(9, reduced_motion)
      bindString(10, user_id)
    }
    notifyQueries(-1371817757, {database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers})
  }

  /**
   * Only settings_language changes for the user.
   */
  public override fun saveAccountLanguage(settings_language: Long, user_id: String) {
    driver.execute(-125071336, """UPDATE users SET settings_language = ? WHERE user_id = ?""", 2) {
      bindLong(1, settings_language)
      bindString(2, user_id)
    }
    notifyQueries(-125071336, {database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers})
  }

  /**
   * Updates display_name, settings_language and updated_at together. updated_at is the caller's
   * value, not the database clock.
   */
  public override fun saveBasicIdentity(
    display_name: String,
    settings_language: Long,
    updated_at: Long,
    user_id: String,
  ) {
    driver.execute(-964860097, """UPDATE users SET display_name = ?, settings_language = ?, updated_at = ? WHERE user_id = ?""", 4) {
      bindString(1, display_name)
      bindLong(2, settings_language)
      bindLong(3, updated_at)
      bindString(4, user_id)
    }
    notifyQueries(-964860097, {database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers})
  }

  /**
   * OR IGNORE keeps the first otp_verified_at if onboarding for this user and device was already
   * started.
   */
  public override fun startOnboarding(
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
  ) {
    driver.execute(1339194061, """INSERT OR IGNORE INTO onboarding_progress(user_id,device_id,otp_verified_at) VALUES (?, ?, ?)""", 3) {
      bindString(1, user_id)
      bindString(2, device_id)
      bindLong(3, otp_verified_at)
    }
    notifyQueries(1339194061, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  /**
   * A null profile_completed_at clears the mark on that row.
   */
  public override fun markOnboardingProfile(
    profile_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    driver.execute(-1549769103, """UPDATE onboarding_progress SET profile_completed_at = ? WHERE user_id = ? AND device_id = ?""", 3) {
      bindLong(1, profile_completed_at)
      bindString(2, user_id)
      bindString(3, device_id)
    }
    notifyQueries(-1549769103, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  /**
   * Writes setup_choice and setup_completed_at as a pair; either may be null.
   */
  public override fun markOnboardingSetup(
    setup_choice: String?,
    setup_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    driver.execute(796305733, """UPDATE onboarding_progress SET setup_choice = ?, setup_completed_at = ? WHERE user_id = ? AND device_id = ?""", 4) {
      bindString(1, setup_choice)
      bindLong(2, setup_completed_at)
      bindString(3, user_id)
      bindString(4, device_id)
    }
    notifyQueries(796305733, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  /**
   * COALESCE keeps an existing completed_at. With 500 stored, a call with 900 leaves 500; with
   * NULL stored, 900 is written.
   */
  public override fun completeOnboarding(
    completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    driver.execute(390847364, """UPDATE onboarding_progress SET completed_at = COALESCE(completed_at, ?) WHERE user_id = ? AND device_id = ?""", 3) {
      bindLong(1, completed_at)
      bindString(2, user_id)
      bindString(3, device_id)
    }
    notifyQueries(390847364, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  /**
   * Only rows still active, with revoked_at IS NULL, get stamped, so an earlier revocation time is
   * never overwritten. The 'smart-features' literal must match the one SelectSmartPreferenceQuery
   * filters on.
   */
  public override fun revokeSmartPreference(revoked_at: Long?, user_id: String) {
    driver.execute(287622862, """UPDATE consent_records SET revoked_at = ? WHERE user_id = ? AND capability = 'smart-features' AND record_type = 'CAPABILITY' AND revoked_at IS NULL""", 2) {
      bindLong(1, revoked_at)
      bindString(2, user_id)
    }
    notifyQueries(287622862, {database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference})
  }

  /**
   * A plain INSERT of backup metadata. Blob references are written separately through
   * insertBackupBlobRef.
   */
  override fun insertBackup(
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long
  ) {
    driver.execute(-647217877, """
        |INSERT INTO backup_metadata (backup_id, created_at, device_id, size_bytes, version)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(1, backup_id)
          bindLong(2, created_at)
          bindString(3, device_id)
          bindLong(4, size_bytes)
          bindLong(5, version)
        }
    notifyQueries(-647217877) {
      database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  /**
   * Deletes only the backup_metadata row; backup_blob_refs rows are removed through
   * deleteBackupBlobRef. The blob ref read is notified as well.
   */
  override fun deleteBackup(backup_id: String) {
    driver.execute(2133623453, """DELETE FROM backup_metadata WHERE backup_id = ?""", 1) {
          bindString(1, backup_id)
        }
    notifyQueries(2133623453) {
      database.saatvaDatabaseQueries.selectBackupBlobRef +
          database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  /**
   * A plain INSERT of one participant. deleteConversationParticipants removes them all for a
   * conversation.
   */
  override fun insertConversationParticipant(
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long
  ) {
    driver.execute(-1606372761, """
        |INSERT INTO conversation_participants(conversation_id, user_id, role, joined_at, invited_by, position)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(1, conversation_id)
          bindString(2, user_id)
          bindLong(3, role)
          bindLong(4, joined_at)
          bindString(5, invited_by)
          bindLong(6, position)
        }
    notifyQueries(-1606372761) {
      database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  /**
   * A plain INSERT of one participant device with its position.
   */
  override fun insertConversationParticipantDevice(
    conversation_id: String,
    user_id: String,
    device_id: String,
    position: Long
  ) {
    driver.execute(1206195101, """INSERT INTO conversation_participant_devices(conversation_id, user_id, device_id, position) VALUES (?, ?, ?, ?)""", 4) {
          bindString(1, conversation_id)
          bindString(2, user_id)
          bindString(3, device_id)
          bindLong(4, position)
        }
    notifyQueries(1206195101) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  /**
   * Removes all participants of the conversation. Participant devices are removed by
   * deleteConversationParticipantDevices, though this write also notifies their read.
   */
  override fun deleteConversationParticipants(conversation_id: String) {
    driver.execute(-1613879330, """DELETE FROM conversation_participants WHERE conversation_id = ?""", 1) {
          bindString(1, conversation_id)
        }
    notifyQueries(-1613879330) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices +
          database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  override fun deleteConversationParticipantDevices(conversation_id: String) {
    driver.execute(-54464536, """DELETE FROM conversation_participant_devices WHERE conversation_id = ?""", 1) {
          bindString(1, conversation_id)
        }
    notifyQueries(-54464536) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  /**
   * Only purpose is given; id, generation and status take the column defaults.
   */
  override fun insertIdentityRef(purpose: String) {
    driver.execute(-1608605396, """INSERT INTO protected_identity_refs(purpose) VALUES (?)""", 1) {
          bindString(1, purpose)
        }
    notifyQueries(-1608605396) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  /**
   * Sets generation to the given value and status to 'LIVE' on every row with this purpose.
   * generation is not incremented here; the caller supplies the next value.
   */
  override fun advanceIdentityGeneration(generation: Long, purpose: String) {
    driver.execute(-639876280, """UPDATE protected_identity_refs SET generation = ?, status = 'LIVE' WHERE purpose = ?""", 2) {
          bindLong(1, generation)
          bindString(2, purpose)
        }
    notifyQueries(-639876280) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  /**
   * Marks status 'WIPED' without deleting the row, so selectIdentityRef still returns it.
   */
  override fun wipeIdentityRef(purpose: String) {
    driver.execute(1584282334, """UPDATE protected_identity_refs SET status = 'WIPED' WHERE purpose = ?""", 1) {
          bindString(1, purpose)
        }
    notifyQueries(1584282334) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  /**
   * Removes the identity_keys row for the purpose; protected_identity_refs is not touched.
   */
  override fun deleteLegacyIdentity(purpose: String) {
    driver.execute(554758530, """DELETE FROM identity_keys WHERE purpose = ?""", 1) {
          bindString(1, purpose)
        }
    notifyQueries(554758530) {
      database.saatvaDatabaseQueries.selectLegacyIdentities +
          database.saatvaDatabaseQueries.selectIdentityKey
    }
  }

  /**
   * OR IGNORE keeps an existing expiry, so a second put with a later time does not extend it.
   * shortenMessageExpiry moves it earlier.
   */
  override fun putMessageExpiry(
    message_id: String,
    peer_device_id: String,
    expires_at: Long
  ) {
    driver.execute(-1594469221, """INSERT OR IGNORE INTO message_expiry(message_id, peer_device_id, expires_at) VALUES (?, ?, ?)""", 3) {
          bindString(1, message_id)
          bindString(2, peer_device_id)
          bindLong(3, expires_at)
        }
    notifyQueries(-1594469221) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  /**
   * MIN keeps the earlier of the stored and given times: stored 900 with 700 becomes 700, and with
   * 1200 stays 900. SQLite's multi-argument MIN returns NULL if any argument is NULL, so a null
   * expires_at sets the column NULL, and that row no longer matches selectDueMessages.
   */
  override fun shortenMessageExpiry(expires_at: Long?, message_id: String) {
    driver.execute(405090629, """UPDATE message_expiry SET expires_at = MIN(expires_at, ?) WHERE message_id = ?""", 2) {
          bindLong(1, expires_at)
          bindString(2, message_id)
        }
    notifyQueries(405090629) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  /**
   * A non-null expired_at takes the row out of selectDueMessages. Every message_expiry row with
   * this message_id is updated, one per peer device if there are several.
   */
  override fun markMessageExpired(expired_at: Long?, message_id: String) {
    driver.execute(-1786254181, """UPDATE message_expiry SET expired_at = ? WHERE message_id = ?""", 2) {
          bindLong(1, expired_at)
          bindString(2, message_id)
        }
    notifyQueries(-1786254181) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  /**
   * Clears reply_to on every message that replies to the given id. A null argument switches the
   * SQL to IS, and those rows already hold NULL. execute gets a null identifier because the SQL
   * varies, while notifyQueries uses a fixed number.
   */
  override fun clearReplyReferences(reply_to: String?) {
    driver.execute(null, """UPDATE messages SET reply_to = NULL WHERE reply_to ${ if (reply_to == null) "IS" else "=" } ?""", 1) {
          bindString(1, reply_to)
        }
    notifyQueries(1930818133) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * Keeps the row but resets its content-derived columns to NULL, '{}' or '[]'. deleted_at and
   * deleted_scope come from the caller and may be null.
   */
  override fun applyMessageTombstone(
    deleted_at: Long?,
    deleted_scope: Long?,
    message_id: String
  ) {
    driver.execute(-933841140, """
        |UPDATE messages SET deleted_at = ?, deleted_scope = ?,
        | plaintext_cache_content = NULL, plaintext_cache_media_refs = NULL, plaintext_cache_encrypted_with = NULL,
        | reply_to = NULL, reactions = '{}', metadata_mentions = '[]', metadata_links = '[]', metadata_hashtags = '[]', metadata_language_hints = '[]'
        |WHERE message_id = ?
        """.trimMargin(), 3) {
          bindLong(1, deleted_at)
          bindLong(2, deleted_scope)
          bindString(3, message_id)
        }
    notifyQueries(-933841140) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  /**
   * A hard delete of the message row. Media reads are notified too, but media_refs rows are
   * removed through eraseExpiredMedia.
   */
  override fun eraseExpiredMessage(message_id: String) {
    driver.execute(-182800360, """DELETE FROM messages WHERE message_id = ?""", 1) {
          bindString(1, message_id)
        }
    notifyQueries(-182800360) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  /**
   * Deletes every media row attached to message_id. A null argument switches the SQL to IS and
   * deletes the media not attached to any message.
   */
  override fun eraseExpiredMedia(message_id: String?) {
    driver.execute(null, """DELETE FROM media_refs WHERE message_id ${ if (message_id == null) "IS" else "=" } ?""", 1) {
          bindString(1, message_id)
        }
    notifyQueries(-67243979) {
      database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  /**
   * A plain INSERT with id fixed at 1, so a second startRestore before finishRestore conflicts
   * with the existing row if id is unique. sql_complete takes its column default.
   */
  override fun startRestore(reference: String) {
    driver.execute(66460444, """INSERT INTO restore_progress(id,reference) VALUES (1, ?)""", 1) {
          bindString(1, reference)
        }
    notifyQueries(66460444) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }

  /**
   * Marks the SQL phase done on the single progress row; with no row present, nothing changes.
   */
  override fun completeRestoreSql() {
    driver.execute(-1005099575, """UPDATE restore_progress SET sql_complete = 1 WHERE id = 1""",
        0)
    notifyQueries(-1005099575, {database.saatvaDatabaseQueries.restoreProgress})
  }

  /**
   * Deletes the progress row, after which restoreProgress returns nothing.
   */
  override fun finishRestore() {
    driver.execute(1453016363, """DELETE FROM restore_progress WHERE id = 1""", 0)
    notifyQueries(1453016363, {database.saatvaDatabaseQueries.restoreProgress})
  }

  /**
   * OR IGNORE collapses duplicate kind and reference pairs into one pending job.
   */
  override fun enqueueRetention(kind: String, reference: String) {
    driver.execute(-1222682298,
        """INSERT OR IGNORE INTO retention_jobs(kind,reference) VALUES (?, ?)""", 2) {
          bindString(1, kind)
          bindString(2, reference)
        }
    notifyQueries(-1222682298, {database.saatvaDatabaseQueries.retentionJobs})
  }

  /**
   * Deletes one job by its kind and reference pair, letting the next one into the 100-row window
   * of retentionJobs.
   */
  override fun completeRetention(kind: String, reference: String) {
    driver.execute(1948805269,
        """DELETE FROM retention_jobs WHERE kind = ? AND reference = ?""", 2) {
          bindString(1, kind)
          bindString(2, reference)
        }
    notifyQueries(1948805269, {database.saatvaDatabaseQueries.retentionJobs})
  }

  /**
   * Clears last_message_id on every conversation, with no WHERE clause.
   */
  override fun unlinkLastMessages() {
    driver.execute(1913038597, """UPDATE conversations SET last_message_id = NULL""", 0)
    notifyQueries(1913038597, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  /**
   * Deletes every conversation and notifies the same broad set of reads as deleteConversation.
   */
  override fun wipeConversations() {
    driver.execute(-1298175495, """DELETE FROM conversations""", 0)
    notifyQueries(-1298175495, {database.saatvaDatabaseQueries.legacySessionKeyExists +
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

  override fun wipeCommunities() {
    driver.execute(-682772944, """DELETE FROM communities""", 0)
  }

  /**
   * Empties users and notifies reads across photos, consent, devices, privacy, contacts,
   * onboarding, blocks, calls and participants as well as users.
   */
  override fun wipeUsers() {
    driver.execute(1523121329, """DELETE FROM users""", 0)
    notifyQueries(1523121329, {database.saatvaDatabaseQueries.selectPhotoById +
        database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectAllDevices +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectPrivacy +
        database.saatvaDatabaseQueries.selectBlockedContacts +
        database.saatvaDatabaseQueries.selectActiveDevices +
        database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.searchContacts +
        database.saatvaDatabaseQueries.selectOnboarding +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectAllContacts +
        database.saatvaDatabaseQueries.selectDeviceById +
        database.saatvaDatabaseQueries.selectAccountContactBlock +
        database.saatvaDatabaseQueries.selectSmartPreference +
        database.saatvaDatabaseQueries.selectContactById +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUser +
        database.saatvaDatabaseQueries.selectCallParticipants +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectBlock +
        database.saatvaDatabaseQueries.selectPhotoByHash +
        database.saatvaDatabaseQueries.selectConversationParticipants +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers})
  }

  override fun wipeExpiry() {
    driver.execute(-481008726, """DELETE FROM message_expiry""", 0)
    notifyQueries(-481008726, {database.saatvaDatabaseQueries.backupExpiry +
        database.saatvaDatabaseQueries.selectMessageExpiry +
        database.saatvaDatabaseQueries.selectDueMessages})
  }

  /**
   * Empties calls and notifies the call participant and reference storage reads too.
   */
  override fun wipeCalls() {
    driver.execute(1505968254, """DELETE FROM calls""", 0)
    notifyQueries(1505968254, {database.saatvaDatabaseQueries.selectCallById +
        database.saatvaDatabaseQueries.selectRecentCalls +
        database.saatvaDatabaseQueries.selectCallReferenceStorage +
        database.saatvaDatabaseQueries.selectAllCalls +
        database.saatvaDatabaseQueries.selectCallParticipants})
  }

  override fun wipeContacts() {
    driver.execute(-1323760374, """DELETE FROM contacts""", 0)
    notifyQueries(-1323760374, {database.saatvaDatabaseQueries.selectBlockedContacts +
        database.saatvaDatabaseQueries.searchContacts +
        database.saatvaDatabaseQueries.selectAllContacts +
        database.saatvaDatabaseQueries.selectAccountContactBlock +
        database.saatvaDatabaseQueries.selectContactById})
  }

  override fun wipeTranscripts() {
    driver.execute(-1880224922, """DELETE FROM transcript_refs""", 0)
  }

  override fun wipeSummaries() {
    driver.execute(-456910611, """DELETE FROM summary_refs""", 0)
  }

  /**
   * Empties backup_metadata. The blob ref read is notified, though this SQL leaves
   * backup_blob_refs rows in place.
   */
  override fun wipeBackups() {
    driver.execute(-1064326310, """DELETE FROM backup_metadata""", 0)
    notifyQueries(-1064326310, {database.saatvaDatabaseQueries.selectBackupBlobRef +
        database.saatvaDatabaseQueries.selectAllBackups +
        database.saatvaDatabaseQueries.selectBackup})
  }

  override fun wipeConsents() {
    driver.execute(-1324554160, """DELETE FROM consent_records""", 0)
    notifyQueries(-1324554160, {database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference})
  }

  override fun wipeOnboarding() {
    driver.execute(-942175982, """DELETE FROM onboarding_progress""", 0)
    notifyQueries(-942175982, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  /**
   * Empties sync_operations only; sync_states rows stay.
   */
  override fun wipeSync() {
    driver.execute(-366562606, """DELETE FROM sync_operations""", 0)
    notifyQueries(-366562606, {database.saatvaDatabaseQueries.selectAllSyncOperations +
        database.saatvaDatabaseQueries.selectSyncOperationById +
        database.saatvaDatabaseQueries.selectPendingSyncOperations})
  }

  public override fun wipeQueue() {
    driver.execute(1519486906, """DELETE FROM outbound_queue""", 0)
    notifyQueries(1519486906) { database.saatvaDatabaseQueries.selectPendingOutboundQueueItems }
  }

  public override fun wipeReminders() {
    driver.execute(-867549078, """DELETE FROM reminders""", 0)
  }

  public override fun retireKeyReferences() {
    // With no WHERE clause this marks every key reference initialized, not just one. Readers of
    // selectProtectedKeyRef are then told to refresh.
    driver.execute(-1034830692, """UPDATE protected_key_refs SET initialized = 1""", 0)
    notifyQueries(-1034830692) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  /**
   * OR IGNORE leaves an existing user untouched, so restored values never overwrite a row already
   * present. created_at and updated_at are written as the literal 0.
   */
  public override fun restoreUser(
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ) {
    driver.execute(1132349993, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at) VALUES (?, ?, ?, 0, 0)""",
        3) {
          // Bind indexes are 1-based and follow the order of the placeholders. Literal values in
          // the SQL take no index.
          bindString(1, user_id)
          bindString(2, phone_number_hash)
          bindString(3, display_name)
        }
    notifyQueries(1132349993) { database.saatvaDatabaseQueries.selectAccountSettings + database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails + database.saatvaDatabaseQueries.selectParticipantUser + database.saatvaDatabaseQueries.backupUsers }
  }

  /**
   * Creates the user only if absent. mobile_lookup goes into phone_number_hash, and display_name
   * is a literal in the SQL, which leaves five bound values.
   */
  public override fun provisionVerifiedAccount(
    user_id: String,
    mobile_lookup: String,
    created_at: Long,
    updated_at: Long,
    language: Long,
  ) {
    driver.execute(-2137957376, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at,settings_language) VALUES (?,?,'',?,?,?)""",
        5) {
          bindString(1, user_id)
          bindString(2, mobile_lookup)
          bindLong(3, created_at)
          bindLong(4, updated_at)
          bindLong(5, language)
        }
    notifyQueries(-2137957376) { database.saatvaDatabaseQueries.selectAccountSettings + database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails + database.saatvaDatabaseQueries.selectParticipantUser + database.saatvaDatabaseQueries.backupUsers }
  }

  /**
   * Updates phone_number_hash and updated_at by user_id. The Kotlin parameter names differ from
   * the columns, but binding is by position.
   */
  public override fun updateVerifiedMobileLookup(
    phoneHash: String,
    updatedAt: Long,
    id: String,
  ) {
    driver.execute(161879389, """UPDATE users SET phone_number_hash=?,updated_at=? WHERE user_id=?""",
        3) {
          bindString(1, phoneHash)
          bindLong(2, updatedAt)
          bindString(3, id)
        }
    notifyQueries(161879389) { database.saatvaDatabaseQueries.selectAccountSettings + database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails + database.saatvaDatabaseQueries.selectParticipantUser + database.saatvaDatabaseQueries.backupUsers }
  }

  /**
   * OR IGNORE leaves an existing device row and its permissions as they are;
   * updateAuthenticatedDevicePermissions changes an existing device.
   */
  public override fun provisionVerifiedDevice(
    id: String,
    userId: String,
    platform: Long,
    name: String,
    identityKeyPublic: String,
    signedPreKeyPublic: String,
    preKeyBundle: String,
    linkedAt: Long,
    lastSeenAt: Long,
    status: Long,
    syncedHistoryPermission: Long,
    authorizeDevicesPermission: Long,
  ) {
    // Only 12 placeholders fill these 17 columns. The permissions for sending messages, receiving
    // calls and managing contacts are fixed at 1. Recovery change and audit view are fixed at 0.
    // Only syncedHistoryPermission and authorizeDevicesPermission come from the caller.
    driver.execute(-1366145501, """
        |INSERT OR IGNORE INTO devices(device_id,user_id,platform,device_name,identity_key_public,signed_pre_key_public,pre_key_bundle,linked_at,last_active_at,status,
        |permissions_send_messages,permissions_receive_calls,permissions_sync_history,permissions_manage_contacts,permissions_manage_devices,permissions_change_recovery,permissions_view_audit)
        |VALUES (?,?,?,?,?,?,?,?,?,?,1,1,?,1,?,0,0)
        """.trimMargin(), 12) {
          bindString(1, id)
          bindString(2, userId)
          bindLong(3, platform)
          bindString(4, name)
          bindString(5, identityKeyPublic)
          bindString(6, signedPreKeyPublic)
          bindString(7, preKeyBundle)
          bindLong(8, linkedAt)
          bindLong(9, lastSeenAt)
          bindLong(10, status)
          bindLong(11, syncedHistoryPermission)
          bindLong(12, authorizeDevicesPermission)
        }
    notifyQueries(-1366145501) { database.saatvaDatabaseQueries.selectAllDevices + database.saatvaDatabaseQueries.selectActiveDevices + database.saatvaDatabaseQueries.selectDeviceById }
  }

  /**
   * Matches on both device_id and user_id, so a device id paired with another account's id updates
   * nothing. Only the five listed fields change.
   */
  public override fun updateAuthenticatedDevicePermissions(
    name: String,
    lastSeenAt: Long,
    status: Long,
    syncedHistoryPermission: Long,
    authorizeDevicesPermission: Long,
    deviceId: String,
    accountId: String,
  ) {
    driver.execute(-1319325096, """
        |UPDATE devices SET device_name=?,last_active_at=?,status=?,
        |permissions_sync_history=?,permissions_manage_devices=? WHERE device_id=? AND user_id=?
        """.trimMargin(), 7) {
          bindString(1, name)
          bindLong(2, lastSeenAt)
          bindLong(3, status)
          bindLong(4, syncedHistoryPermission)
          bindLong(5, authorizeDevicesPermission)
          bindString(6, deviceId)
          bindString(7, accountId)
        }
    notifyQueries(-1319325096) { database.saatvaDatabaseQueries.selectAllDevices + database.saatvaDatabaseQueries.selectActiveDevices + database.saatvaDatabaseQueries.selectDeviceById }
  }

  /**
   * OR IGNORE creates the privacy row once. profile_photo_visibility, about_visibility and
   * groups_visibility are written as the literal 2, and later calls leave an existing row
   * unchanged.
   */
  public override fun putPrivacy(
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
  ) {
    driver.execute(-1121803063, """
        |INSERT OR IGNORE INTO privacy_settings(user_id,last_seen_visibility,read_receipts_enabled,profile_photo_visibility,about_visibility,groups_visibility)
        |VALUES (?, ?, ?, 2, 2, 2)
        """.trimMargin(), 3) {
          bindString(1, user_id)
          bindLong(2, last_seen_visibility)
          bindLong(3, read_receipts_enabled)
        }
    notifyQueries(-1121803063) { database.saatvaDatabaseQueries.selectPrivacy }
  }

  /**
   * Updates only the two columns putPrivacy takes from the caller.
   */
  public override fun updatePrivacy(
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    user_id: String,
  ) {
    driver.execute(459333935, """UPDATE privacy_settings SET last_seen_visibility = ?, read_receipts_enabled = ? WHERE user_id = ?""",
        3) {
          bindLong(1, last_seen_visibility)
          bindLong(2, read_receipts_enabled)
          bindString(3, user_id)
        }
    notifyQueries(459333935) { database.saatvaDatabaseQueries.selectPrivacy }
  }

  /**
   * OR IGNORE keeps the first blocked_at for a blocker and blocked pair.
   */
  public override fun putBlock(
    blocker_user_id: String,
    blocked_user_id: String,
    blocked_at: Long,
  ) {
    driver.execute(-1833262578, """INSERT OR IGNORE INTO blocked_users(blocker_user_id,blocked_user_id,blocked_at) VALUES (?, ?, ?)""",
        3) {
          bindString(1, blocker_user_id)
          bindString(2, blocked_user_id)
          bindLong(3, blocked_at)
        }
    notifyQueries(-1833262578) { database.saatvaDatabaseQueries.selectBlock }
  }

  /**
   * Deletes the block in one direction only; the reverse pair is a separate row.
   */
  public override fun removeBlock(blocker_user_id: String, blocked_user_id: String) {
    driver.execute(481795353, """DELETE FROM blocked_users WHERE blocker_user_id = ? AND blocked_user_id = ?""",
        2) {
          bindString(1, blocker_user_id)
          bindString(2, blocked_user_id)
        }
    notifyQueries(481795353) { database.saatvaDatabaseQueries.selectBlock }
  }

  /**
   * A plain INSERT, so repeated reports of the same pair add rows unless a constraint on
   * reported_users forbids it.
   */
  public override fun putReport(
    reporter_user_id: String,
    reported_user_id: String,
    reason: String,
    reported_at: Long,
  ) {
    driver.execute(-544921645, """INSERT INTO reported_users(reporter_user_id,reported_user_id,reason,reported_at) VALUES (?, ?, ?, ?)""",
        4) {
          bindString(1, reporter_user_id)
          bindString(2, reported_user_id)
          bindString(3, reason)
          bindLong(4, reported_at)
        }
  }

  /**
   * Creates the key reference if the kind, context and sender triple is new; id and initialized
   * take their defaults.
   */
  public override fun ensureProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  ) {
    driver.execute(1764702612, """INSERT OR IGNORE INTO protected_key_refs(kind, context_id, sender_device_id) VALUES (?, ?, ?)""",
        3) {
          bindString(1, kind)
          bindString(2, context_id)
          bindString(3, sender_device_id)
        }
    notifyQueries(1764702612) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  /**
   * Sets initialized to 1 for the id that selectProtectedKeyRef returned.
   */
  public override fun markProtectedKeyRefInitialized(id: Long) {
    driver.execute(-812455313, """UPDATE protected_key_refs SET initialized = 1 WHERE id = ?""",
        1) {
          bindLong(1, id)
        }
    notifyQueries(-812455313) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  /**
   * Deletes the session key row for the same pair that legacySessionKeyExists checks.
   */
  public override fun deleteLegacySessionKey(conversation_id: String, sender_device_id: String) {
    driver.execute(-468126803, """DELETE FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?""",
        2) {
          bindString(1, conversation_id)
          bindString(2, sender_device_id)
        }
    notifyQueries(-468126803) { database.saatvaDatabaseQueries.legacySessionKeyExists + database.saatvaDatabaseQueries.selectSessionKey }
  }

  /**
   * Deletes the sender key row for the same pair that legacySenderKeyExists checks.
   */
  public override fun deleteLegacySenderKey(group_id: String, sender_device_id: String) {
    driver.execute(-36537434, """DELETE FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?""",
        2) {
          bindString(1, group_id)
          bindString(2, sender_device_id)
        }
    notifyQueries(-36537434) { database.saatvaDatabaseQueries.legacySenderKeyExists + database.saatvaDatabaseQueries.selectSenderKey }
  }

  /**
   * A plain INSERT of one call participant. joined_at and left_at bind as NULL when absent.
   */
  public override fun insertCallParticipant(
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  ) {
    driver.execute(-251194196, """
        |INSERT INTO call_participants(call_id, user_id, device_id, joined_at, left_at, role, media_state, position)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(1, call_id)
          bindString(2, user_id)
          bindString(3, device_id)
          bindLong(4, joined_at)
          bindLong(5, left_at)
          bindLong(6, role)
          bindLong(7, media_state)
          bindLong(8, position)
        }
    notifyQueries(-251194196) { database.saatvaDatabaseQueries.selectCallParticipants }
  }

  /**
   * Removes every participant of the call.
   */
  public override fun deleteCallParticipants(call_id: String) {
    driver.execute(-1751048135, """DELETE FROM call_participants WHERE call_id = ?""", 1) {
          bindString(1, call_id)
        }
    notifyQueries(-1751048135) { database.saatvaDatabaseQueries.selectCallParticipants }
  }

  /**
   * In this SQLDelight API driver.execute returns Unit, so .also runs notifyQueries after the
   * insert and the function still returns Unit.
   */
  override fun insertCallReferenceStorage(call_id: String, storage_key: String,
      ): Unit = driver.execute(986791639, """INSERT INTO call_reference_storage(call_id, storage_key) VALUES (?, ?)""", 2) {
        bindString(1, call_id)
        bindString(2, storage_key)
      }.also {
      notifyQueries(986791639) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
      }

  /**
   * Removes every storage row for the call.
   */
  override fun deleteCallReferenceStorage(call_id: String): Unit = driver.execute(-135654199,
      """DELETE FROM call_reference_storage WHERE call_id = ?""", 1) {
    bindString(1, call_id)
  }.also {
      notifyQueries(-135654199) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
  }

  /**
   * Runs as one transaction with secure_delete on, so the removed rows are overwritten on disk.
   */
  override fun secureDeleteCallReferences(call_id: String) = transaction {
    // Enables secure_delete before the three deletes in this transaction.
    secureLegacyDeletion()
    // The deletes run participants, then storage, then the call row. If any throws, the
    // transaction rolls all three back.
    deleteCallParticipants(call_id)
    deleteCallReferenceStorage(call_id)
    deleteCall(call_id)
  }

  /**
   * Inserts one blob ref for a backup; the SQL allows several refs per backup_id.
   */
  override fun insertBackupBlobRef(backup_id: String, blob_ref: String): Unit = driver.execute(1904759819,
      """INSERT INTO backup_blob_refs(backup_id, blob_ref) VALUES (?, ?)""", 2) {
        bindString(1, backup_id)
        bindString(2, blob_ref)
      }.also {
      notifyQueries(1904759819) { database.saatvaDatabaseQueries.selectBackupBlobRef }
      }

  /**
   * Removes every blob ref for the backup.
   */
  override fun deleteBackupBlobRef(backup_id: String): Unit = driver.execute(-953783719,
      """DELETE FROM backup_blob_refs WHERE backup_id = ?""", 1) {
    bindString(1, backup_id)
  }.also {
      notifyQueries(-953783719) { database.saatvaDatabaseQueries.selectBackupBlobRef }
  }

  override fun secureLegacyDeletion(): Unit = driver.execute(1255744862, """PRAGMA secure_delete = 1""", 0)

  /**
   * Binds conversation_id, then sender_device_id, in the same order as the WHERE clause.
   */
  private inner class LegacySessionKeyExistsQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(legacySessionKeyExists, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-2050192674, """SELECT EXISTS(SELECT 1 FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?)""", 2) {
      bindString(1, conversation_id)
      bindString(2, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:legacySessionKeyExists"
  }

  private inner class LegacySenderKeyExistsQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(legacySenderKeyExists, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1921992563, """SELECT EXISTS(SELECT 1 FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?)""", 2) {
      bindString(1, group_id)
      bindString(2, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:legacySenderKeyExists"
  }

  /**
   * Filters on fts.conversation_id rather than m.conversation_id, so the FTS row's value decides
   * which conversation a hit belongs to.
   */
  private inner class SearchMessagesQuery<out T : Any>(
    public val conversation_id: String,
    public val query: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(searchMessages, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-956836252, """
    |SELECT m.* FROM messages m
    |JOIN messages_fts fts ON m.message_id = fts.message_id
    |WHERE fts.conversation_id = ? AND fts.content LIKE '%' || ? || '%'
    |ORDER BY m.sent_at DESC
    """.trimMargin(), 2) {
      bindString(1, conversation_id)
      bindString(2, query)
    }

    override fun toString(): String = "SaatvaDatabase.sq:searchMessages"
  }

  /**
   * Both placeholders are always bound. With a null target, bindString binds NULL for the IS
   * comparison.
   */
  private inner class SelectAccountContactBlockQuery<out T : Any>(
    public val owner: String,
    public val target: String?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectAccountContactBlock, mapper) {
    // A null target needs "IS" so the comparison matches NULL rows.
    override fun execute(): SqlCursor = driver.executeQuery(null, "SELECT EXISTS(SELECT 1 FROM contacts WHERE owner_user_id = ? AND contact_user_id ${ if (target == null) "IS" else "=" } ? AND blocked = 1)", 2) {
      bindString(1, owner)
      bindString(2, target)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectAccountContactBlock"
  }

  /**
   * Named arguments make the identifier, SQL, parameter count and binder explicit. The count 1
   * matches the single placeholder.
   */
  private inner class SelectBackupBlobRefQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackupBlobRef, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 412018344,
      sql = "SELECT blob_ref FROM backup_blob_refs WHERE backup_id = ?",
      parameters = 1,
      binders = {
          bindString(1, backup_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBackupBlobRef"
  }

  private inner class SelectBlockQuery<out T : Any>(
    public val blocker_user_id: String,
    public val blocked_user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBlock, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 990800801,
      sql = "SELECT EXISTS(SELECT 1 FROM blocked_users WHERE blocker_user_id = ? AND blocked_user_id = ?)",
      parameters = 2,
      binders = {
          bindString(1, blocker_user_id)
          bindString(2, blocked_user_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBlock"
  }

  private inner class SelectCallParticipantsQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallParticipants, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 633015690,
      sql = "SELECT * FROM call_participants WHERE call_id = ? ORDER BY position, user_id, device_id",
      parameters = 1,
      binders = {
          bindString(1, call_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallParticipants"
  }

  private inner class SelectCallReferenceStorageQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallReferenceStorage, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -507842150,
      sql = "SELECT storage_key FROM call_reference_storage WHERE call_id = ?",
      parameters = 1,
      binders = {
          bindString(1, call_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallReferenceStorage"
  }

  /**
   * capability is the only bound filter; the record_type literal keeps LEGAL rows out.
   */
  private inner class SelectConsentRecordQuery<out T : Any>(
    public val capability: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConsentRecord, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -1897107425,
      sql = "SELECT * FROM consent_records WHERE capability = ? AND record_type = 'CAPABILITY'",
      parameters = 1,
      binders = {
          bindString(1, capability)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConsentRecord"
  }

  private inner class SelectConsentTypeQuery<out T : Any>(
    public val consent_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConsentType, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -1735971192,
      sql = "SELECT record_type FROM consent_records WHERE consent_id = ?",
      parameters = 1,
      binders = {
          bindString(1, consent_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConsentType"
  }

  private inner class SelectConversationByIdQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationById, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 1521588065,
      sql = "SELECT * FROM conversations WHERE conversation_id = ?",
      parameters = 1,
      binders = {
          bindString(1, conversation_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationById"
  }

  private inner class SelectConversationParticipantDevicesQuery<out T : Any>(
    public val conversation_id: String,
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationParticipantDevices, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -85673095,
      sql = "SELECT * FROM conversation_participant_devices WHERE conversation_id = ? AND user_id = ? ORDER BY position, device_id",
      parameters = 2,
      binders = {
          bindString(1, conversation_id)
          bindString(2, user_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationParticipantDevices"
  }

  private inner class SelectConversationParticipantsQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationParticipants, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 1230124079,
      sql = "SELECT * FROM conversation_participants WHERE conversation_id = ? ORDER BY position, user_id",
      parameters = 1,
      binders = {
          bindString(1, conversation_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationParticipants"
  }

  /**
   * is_current must equal 1 exactly; any other value counts as not current.
   */
  private inner class SelectCurrentPhotoByUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCurrentPhotoByUser, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 611259335,
      sql = "SELECT * FROM profile_photos WHERE user_id = ? AND is_current = 1",
      parameters = 1,
      binders = {
          bindString(1, user_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCurrentPhotoByUser"
  }

  /**
   * Selects p.* followed by u.display_name, which is why display_name sits at index 8, after the
   * eight profile_photos columns.
   */
  private inner class SelectCurrentPhotoByUserWithDetailsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCurrentPhotoByUserWithDetails, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 687132757,
      sql = """
          |SELECT p.*, u.display_name
          |FROM profile_photos p
          |JOIN users u ON p.user_id = u.user_id
          |WHERE p.user_id = ? AND p.is_current = 1
          """.trimMargin(),
      parameters = 1,
      binders = {
          bindString(1, user_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCurrentPhotoByUserWithDetails"
  }

  /**
   * Binds the cutoff as a Long; LIMIT 100 caps each batch.
   */
  private inner class SelectDueMessagesQuery<out T : Any>(
    public val expires_at: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDueMessages, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 1305460596,
      sql = "SELECT * FROM message_expiry WHERE expires_at <= ? AND expired_at IS NULL ORDER BY expires_at, message_id LIMIT 100",
      parameters = 1,
      binders = {
          bindLong(1, expires_at)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectDueMessages"
  }

  private inner class SelectIdentityKeyQuery<out T : Any>(
    public val purpose: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectIdentityKey, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 1777540309,
      sql = "SELECT key_material FROM identity_keys WHERE purpose = ?",
      parameters = 1,
      binders = {
          bindString(1, purpose)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectIdentityKey"
  }

  private inner class SelectIdentityRefQuery<out T : Any>(
    public val purpose: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectIdentityRef, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 1777547017,
      sql = "SELECT * FROM protected_identity_refs WHERE purpose = ?",
      parameters = 1,
      binders = {
          bindString(1, purpose)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectIdentityRef"
  }

  /**
   * The inner JOIN drops LEGAL consent rows whose legal_document_key is NULL or has no matching
   * document_key, since NULL never equals anything.
   */
  private inner class SelectLegalHistoryQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectLegalHistory, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -1111145977,
      sql = """
          |SELECT c.consent_id, c.user_id, c.granted_at, c.legal_action, c.application_version,
          | d.document_id, d.revision, d.version, d.effective_on, d.public_url, d.locale, d.explicit_acceptance_required, d.acknowledgement_required, d.minimum_revision
          |FROM consent_records c JOIN legal_document_versions d ON d.document_key = c.legal_document_key
          |WHERE c.record_type = 'LEGAL' AND c.user_id = ? ORDER BY c.granted_at, d.revision, c.consent_id
          """.trimMargin(),
      parameters = 1,
      binders = {
          bindString(1, user_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectLegalHistory"
  }

  private inner class SelectMediaByConversationQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaByConversation, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -170146926,
      sql = "SELECT * FROM media_refs WHERE conversation_id = ? ORDER BY uploaded_at DESC",
      parameters = 1,
      binders = {
          bindString(1, conversation_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaByConversation"
  }

  private inner class SelectMessageExpiryQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessageExpiry, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(616_356_654,
        """SELECT * FROM message_expiry WHERE message_id = ?""", 1) {
          bindString(1, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageExpiry"
  }

  private inner class SelectMessagesByConversationQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessagesByConversation, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1_417_277_010,
        """SELECT * FROM messages WHERE conversation_id = ? ORDER BY sent_at DESC""", 1) {
          bindString(1, conversation_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessagesByConversation"
  }

  private inner class SelectOnboardingQuery<out T : Any>(
    public val user_id: String,
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectOnboarding, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-520_299_641,
        """SELECT * FROM onboarding_progress WHERE user_id = ? AND device_id = ?""", 2) {
          bindString(1, user_id)
          bindString(2, device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectOnboarding"
  }

  private inner class SelectPendingSyncOperationsQuery<out T : Any>(
    public val deviceId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPendingSyncOperations, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(785_697_138,
        """SELECT * FROM sync_operations WHERE acknowledged_by NOT LIKE '%' || ? || '%' ORDER BY timestamp ASC""", 1) {
          bindString(1, deviceId)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPendingSyncOperations"
  }

  private inner class SelectPhotoByHashQuery<out T : Any>(
    public val user_id: String,
    public val sha256: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPhotoByHash, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1_014_072_043,
        """SELECT * FROM profile_photos WHERE user_id = ? AND sha256 = ?""", 2) {
          bindString(1, user_id)
          bindString(2, sha256)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPhotoByHash"
  }

  private inner class SelectPhotoByIdQuery<out T : Any>(
    public val user_id: String,
    public val photo_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPhotoById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_974_361_544,
        """SELECT * FROM profile_photos WHERE user_id = ? AND photo_id = ?""", 2) {
          bindString(1, user_id)
          bindString(2, photo_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPhotoById"
  }

  private inner class SelectProtectedKeyRefQuery<out T : Any>(
    public val kind: String,
    public val context_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectProtectedKeyRef, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_985_131_242,
        """SELECT * FROM protected_key_refs WHERE kind = ? AND context_id = ? AND sender_device_id = ?""", 3) {
          bindString(1, kind)
          bindString(2, context_id)
          bindString(3, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectProtectedKeyRef"
  }

  private inner class SelectSenderKeyQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSenderKey, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_093_672_706,
        """SELECT * FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?""", 2) {
          bindString(1, group_id)
          bindString(2, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSenderKey"
  }

  private inner class SelectSessionKeyQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSessionKey, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1_120_418_133,
        """SELECT * FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?""", 2) {
          bindString(1, conversation_id)
          bindString(2, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSessionKey"
  }

  private inner class SelectSmartPreferenceQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSmartPreference, mapper) {
    /**
     * ORDER BY granted_at DESC, consent_id DESC with LIMIT 1 picks the newest active record. A tie
     * on granted_at goes to the larger consent_id.
     */
    override fun execute(): SqlCursor = driver.executeQuery(429_925_784,
        """SELECT * FROM consent_records WHERE user_id = ? AND capability = 'smart-features' AND record_type = 'CAPABILITY' AND revoked_at IS NULL ORDER BY granted_at DESC, consent_id DESC LIMIT 1""", 1) {
          bindString(1, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSmartPreference"
  }

  private inner class SelectSyncOperationByIdQuery<out T : Any>(
    public val operation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSyncOperationById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-732_910_574,
        """SELECT * FROM sync_operations WHERE operation_id = ?""", 1) {
          bindString(1, operation_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSyncOperationById"
  }

  private inner class SelectSyncStateQuery<out T : Any>(
    public val device_id: String,
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSyncState, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-642_375_734,
        """SELECT * FROM sync_states WHERE device_id = ? AND conversation_id = ?""", 2) {
          bindString(1, device_id)
          bindString(2, conversation_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSyncState"
  }
}
