package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Contacts
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.Messages
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Each list below holds the live queries built from one SQL statement, so their listeners can be
 * told to re-run when related data changes. Writes that touch a table are expected to notify every
 * list whose statement reads it.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * A copy-on-write list lets notification iterate over listeners while other threads add or
   * remove queries, with no ConcurrentModificationException and no shared lock.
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
   * The mapper reads columns by position from SELECT *, so the index order must match the table's
   * column order; adding or reordering a column shifts every index after it. Each `!!` marks a
   * column read as non-null, and a NULL there throws NullPointerException while the row is mapped.
   * The leading number is the statement identifier the driver uses to cache the prepared
   * statement, so each distinct SQL string needs its own value.
   */
  override fun <T : Any> selectAllConversations(mapper: (
    conversation_id: String,
    `type`: Long,
    display_name: String?,
    avatar_url: String?,
    pinned: Long,
    muted: Long,
    muted_until: String?,
    last_message_preview: String,
    last_message_time: Long,
    unread_count: Long,
    expiration_seconds: Long,
    peer_user_id: String,
    is_group: Long,
    created_at: Long,
    updated_at: Long,
    archived: Long,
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
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * This overload builds Conversations rows. The lambda parameters are passed to the constructor
   * in the same order they arrive from the cursor, so a swapped pair of same-typed fields would
   * compile and silently store the wrong values.
   */
  override fun selectAllConversations(): Query<Conversations> = selectAllConversations { conversation_id, type, display_name, avatar_url, pinned, muted,
      muted_until, last_message_preview, last_message_time, unread_count, expiration_seconds,
      peer_user_id, is_group, created_at, updated_at, archived ->
    Conversations(
      conversation_id,
      type,
      display_name,
      avatar_url,
      pinned,
      muted,
      muted_until,
      last_message_preview,
      last_message_time,
      unread_count,
      expiration_seconds,
      peer_user_id,
      is_group,
      created_at,
      updated_at,
      archived
    )
  }

  /**
   * The id is held by the query object and bound each time it executes, so a re-run after a change
   * reads the current row. An unknown id gives an empty result, not an error.
   */
  override fun <T : Any> selectConversationById(conversation_id: String, mapper: (
    conversation_id: String,
    `type`: Long,
    display_name: String?,
    avatar_url: String?,
    pinned: Long,
    muted: Long,
    muted_until: String?,
    last_message_preview: String,
    last_message_time: Long,
    unread_count: Long,
    expiration_seconds: Long,
    peer_user_id: String,
    is_group: Long,
    created_at: Long,
    updated_at: Long,
    archived: Long,
  ) -> T): Query<T> = SelectConversationByIdQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  /**
   * The trailing underscore keeps the row's id from shadowing the function's own conversation_id
   * parameter inside the lambda.
   */
  override fun selectConversationById(conversation_id: String): Query<Conversations> = selectConversationById(conversation_id) { conversation_id_, type, display_name, avatar_url,
      pinned, muted, muted_until, last_message_preview, last_message_time, unread_count,
      expiration_seconds, peer_user_id, is_group, created_at, updated_at, archived ->
    Conversations(
      conversation_id_,
      type,
      display_name,
      avatar_url,
      pinned,
      muted,
      muted_until,
      last_message_preview,
      last_message_time,
      unread_count,
      expiration_seconds,
      peer_user_id,
      is_group,
      created_at,
      updated_at,
      archived
    )
  }

  /**
   * Only rows whose pinned column equals exactly 1 are returned. A row storing any other non-zero
   * value is excluded, even though it would sort as pinned in selectAllConversations.
   */
  override fun <T : Any> selectPinnedConversations(mapper: (
    conversation_id: String,
    `type`: Long,
    display_name: String?,
    avatar_url: String?,
    pinned: Long,
    muted: Long,
    muted_until: String?,
    last_message_preview: String,
    last_message_time: Long,
    unread_count: Long,
    expiration_seconds: Long,
    peer_user_id: String,
    is_group: Long,
    created_at: Long,
    updated_at: Long,
    archived: Long,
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
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  override fun selectPinnedConversations(): Query<Conversations> = selectPinnedConversations { conversation_id, type, display_name, avatar_url, pinned, muted,
      muted_until, last_message_preview, last_message_time, unread_count, expiration_seconds,
      peer_user_id, is_group, created_at, updated_at, archived ->
    Conversations(
      conversation_id,
      type,
      display_name,
      avatar_url,
      pinned,
      muted,
      muted_until,
      last_message_preview,
      last_message_time,
      unread_count,
      expiration_seconds,
      peer_user_id,
      is_group,
      created_at,
      updated_at,
      archived
    )
  }

  /**
   * Same rule as the pinned query: only archived = 1 matches. Archived rows still appear in
   * selectAllConversations, because that query has no archived filter.
   */
  override fun <T : Any> selectArchivedConversations(mapper: (
    conversation_id: String,
    `type`: Long,
    display_name: String?,
    avatar_url: String?,
    pinned: Long,
    muted: Long,
    muted_until: String?,
    last_message_preview: String,
    last_message_time: Long,
    unread_count: Long,
    expiration_seconds: Long,
    peer_user_id: String,
    is_group: Long,
    created_at: Long,
    updated_at: Long,
    archived: Long,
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
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!
    )
  }

  override fun selectArchivedConversations(): Query<Conversations> = selectArchivedConversations { conversation_id, type, display_name, avatar_url, pinned,
      muted, muted_until, last_message_preview, last_message_time, unread_count,
      expiration_seconds, peer_user_id, is_group, created_at, updated_at, archived ->
    Conversations(
      conversation_id,
      type,
      display_name,
      avatar_url,
      pinned,
      muted,
      muted_until,
      last_message_preview,
      last_message_time,
      unread_count,
      expiration_seconds,
      peer_user_id,
      is_group,
      created_at,
      updated_at,
      archived
    )
  }

  /**
   * The 22 message columns are mapped by position. Nullable columns are passed through without
   * `!!`, so a NULL in received_at or any later optional field reaches the mapper as null.
   * body_ciphertext is read as raw bytes and must never be NULL.
   */
  override fun <T : Any> selectMessagesByConversation(conversation_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_id: String,
    sent_at: Long,
    received_at: Long?,
    body_ciphertext: ByteArray,
    message_type: String,
    content_json: String,
    status: String,
    edited: Long,
    deleted: Long,
    reply_to_message_id: String?,
    delivered_at: Long?,
    read_at: Long?,
    invite_id: Long?,
    decision: Long?,
    wrapped_group_key_version: Long?,
    failure_reason: String?,
    sender_device_id: String?,
    sync_id: String?,
    attachment_asset_id: String?,
    safety_note: String?,
  ) -> T): Query<T> = SelectMessagesByConversationQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getBytes(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)
    )
  }

  /**
   * conversation_id_ avoids shadowing the parameter of the same name. The Messages fields follow
   * the mapper's parameter order.
   */
  override fun selectMessagesByConversation(conversation_id: String): Query<Messages> = selectMessagesByConversation(conversation_id) { message_id, conversation_id_, sender_id,
      sent_at, received_at, body_ciphertext, message_type, content_json, status, edited,
      deleted, reply_to_message_id, delivered_at, read_at, invite_id, decision,
      wrapped_group_key_version, failure_reason, sender_device_id, sync_id, attachment_asset_id,
      safety_note ->
    Messages(
      message_id,
      conversation_id_,
      sender_id,
      sent_at,
      received_at,
      body_ciphertext,
      message_type,
      content_json,
      status,
      edited,
      deleted,
      reply_to_message_id,
      delivered_at,
      read_at,
      invite_id,
      decision,
      wrapped_group_key_version,
      failure_reason,
      sender_device_id,
      sync_id,
      attachment_asset_id,
      safety_note
    )
  }

  override fun <T : Any> selectMessageById(message_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_id: String,
    sent_at: Long,
    received_at: Long?,
    body_ciphertext: ByteArray,
    message_type: String,
    content_json: String,
    status: String,
    edited: Long,
    deleted: Long,
    reply_to_message_id: String?,
    delivered_at: Long?,
    read_at: Long?,
    invite_id: Long?,
    decision: Long?,
    wrapped_group_key_version: Long?,
    failure_reason: String?,
    sender_device_id: String?,
    sync_id: String?,
    attachment_asset_id: String?,
    safety_note: String?,
  ) -> T): Query<T> = SelectMessageByIdQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getBytes(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)
    )
  }

  override fun selectMessageById(message_id: String): Query<Messages> = selectMessageById(message_id) { message_id_, conversation_id, sender_id, sent_at,
      received_at, body_ciphertext, message_type, content_json, status, edited, deleted,
      reply_to_message_id, delivered_at, read_at, invite_id, decision,
      wrapped_group_key_version, failure_reason, sender_device_id, sync_id, attachment_asset_id,
      safety_note ->
    Messages(
      message_id_,
      conversation_id,
      sender_id,
      sent_at,
      received_at,
      body_ciphertext,
      message_type,
      content_json,
      status,
      edited,
      deleted,
      reply_to_message_id,
      delivered_at,
      read_at,
      invite_id,
      decision,
      wrapped_group_key_version,
      failure_reason,
      sender_device_id,
      sync_id,
      attachment_asset_id,
      safety_note
    )
  }

  /**
   * Both the conversation id and the search term are handed to the query object and bound when it
   * executes.
   */
  override fun <T : Any> searchMessages(
    conversation_id: String,
    query: String,
    mapper: (
      message_id: String,
      conversation_id: String,
      sender_id: String,
      sent_at: Long,
      received_at: Long?,
      body_ciphertext: ByteArray,
      message_type: String,
      content_json: String,
      status: String,
      edited: Long,
      deleted: Long,
      reply_to_message_id: String?,
      delivered_at: Long?,
      read_at: Long?,
      invite_id: Long?,
      decision: Long?,
      wrapped_group_key_version: Long?,
      failure_reason: String?,
      sender_device_id: String?,
      sync_id: String?,
      attachment_asset_id: String?,
      safety_note: String?,
    ) -> T,
  ): Query<T> = SearchMessagesQuery(conversation_id, query) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getBytes(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)
    )
  }

  override fun searchMessages(conversation_id: String, query: String): Query<Messages> = searchMessages(conversation_id, query) { message_id, conversation_id_, sender_id, sent_at,
      received_at, body_ciphertext, message_type, content_json, status, edited, deleted,
      reply_to_message_id, delivered_at, read_at, invite_id, decision,
      wrapped_group_key_version, failure_reason, sender_device_id, sync_id, attachment_asset_id,
      safety_note ->
    Messages(
      message_id,
      conversation_id_,
      sender_id,
      sent_at,
      received_at,
      body_ciphertext,
      message_type,
      content_json,
      status,
      edited,
      deleted,
      reply_to_message_id,
      delivered_at,
      read_at,
      invite_id,
      decision,
      wrapped_group_key_version,
      failure_reason,
      sender_device_id,
      sync_id,
      attachment_asset_id,
      safety_note
    )
  }

  /**
   * Rows with synced = 0 come back oldest first by sent_at, so they can be processed in the order
   * they were sent. Rows with equal sent_at have no defined order among themselves.
   */
  override fun <T : Any> selectUnsyncedMessages(mapper: (
    message_id: String,
    conversation_id: String,
    sender_id: String,
    sent_at: Long,
    received_at: Long?,
    body_ciphertext: ByteArray,
    message_type: String,
    content_json: String,
    status: String,
    edited: Long,
    deleted: Long,
    reply_to_message_id: String?,
    delivered_at: Long?,
    read_at: Long?,
    invite_id: Long?,
    decision: Long?,
    wrapped_group_key_version: Long?,
    failure_reason: String?,
    sender_device_id: String?,
    sync_id: String?,
    attachment_asset_id: String?,
    safety_note: String?,
  ) -> T): Query<T> = Query(1_591_225_131, selectUnsyncedMessages, driver, "SaatvaDatabase.sq",
      "selectUnsyncedMessages",
      "SELECT * FROM messages WHERE synced = 0 ORDER BY sent_at ASC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getBytes(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)
    )
  }

  override fun selectUnsyncedMessages(): Query<Messages> = selectUnsyncedMessages { message_id, conversation_id, sender_id, sent_at, received_at,
      body_ciphertext, message_type, content_json, status, edited, deleted,
      reply_to_message_id, delivered_at, read_at, invite_id, decision,
      wrapped_group_key_version, failure_reason, sender_device_id, sync_id, attachment_asset_id,
      safety_note ->
    Messages(
      message_id,
      conversation_id,
      sender_id,
      sent_at,
      received_at,
      body_ciphertext,
      message_type,
      content_json,
      status,
      edited,
      deleted,
      reply_to_message_id,
      delivered_at,
      read_at,
      invite_id,
      decision,
      wrapped_group_key_version,
      failure_reason,
      sender_device_id,
      sync_id,
      attachment_asset_id,
      safety_note
    )
  }

  /**
   * The sort uses SQLite's default BINARY collation, which compares bytes. Uppercase letters
   * therefore sort before lowercase ones: "Zed" comes before "adam".
   */
  override fun <T : Any> selectAllContacts(mapper: (
    contact_id: String,
    user_id: String?,
    display_name: String,
    phone_hash: String?,
    avatar_url: String?,
    note: String?,
    blocked: Long,
    favorite: Long,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = Query(2_364_712, selectAllContacts, driver, "SaatvaDatabase.sq",
      "selectAllContacts",
      "SELECT * FROM contacts ORDER BY display_name ASC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * The values are passed to Contacts in cursor order, so the column order must stay the same as
   * the constructor's.
   */
  override fun selectAllContacts(): Query<Contacts> = selectAllContacts { contact_id, user_id, display_name, phone_hash, avatar_url, note, blocked,
      favorite, created_at, updated_at ->
    Contacts(
      contact_id,
      user_id,
      display_name,
      phone_hash,
      avatar_url,
      note,
      blocked,
      favorite,
      created_at,
      updated_at
    )
  }

  /**
   * An unknown contact_id gives an empty result. The id is bound again on every execution.
   */
  override fun <T : Any> selectContactById(contact_id: String, mapper: (
    contact_id: String,
    user_id: String?,
    display_name: String,
    phone_hash: String?,
    avatar_url: String?,
    note: String?,
    blocked: Long,
    favorite: Long,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = SelectContactByIdQuery(contact_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  override fun selectContactById(contact_id: String): Query<Contacts> = selectContactById(contact_id) { contact_id_, user_id, display_name, phone_hash, avatar_url,
      note, blocked, favorite, created_at, updated_at ->
    Contacts(
      contact_id_,
      user_id,
      display_name,
      phone_hash,
      avatar_url,
      note,
      blocked,
      favorite,
      created_at,
      updated_at
    )
  }

  /**
   * The term is matched as a substring of either the display name or the phone hash. See
   * SearchContactsQuery for how matching works.
   */
  override fun <T : Any> searchContacts(query: String, mapper: (
    contact_id: String,
    user_id: String?,
    display_name: String,
    phone_hash: String?,
    avatar_url: String?,
    note: String?,
    blocked: Long,
    favorite: Long,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = SearchContactsQuery(query) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  /**
   * The term is wrapped in '%' on both sides, so it matches anywhere in the value. An empty term
   * becomes '%%', which matches every contact because display_name is never NULL. Any '%' or '_'
   * typed by the user acts as a wildcard, because nothing escapes it. SQLite's LIKE ignores case
   * for ASCII letters only. A NULL phone_hash makes that half NULL, so the row matches only
   * through its name.
   */
  private inner class SearchContactsQuery<out T : Any>(
    val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(searchContacts, mapper) {
    /**
     * The final argument, 2, is the number of placeholders. It must equal the number of bind calls
     * below.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1_062_193_813,
        "SELECT * FROM contacts WHERE display_name LIKE '%' || ? || '%' OR phone_hash LIKE '%' || ? || '%'",
        2) {
      // The same search term is matched against both the name and the phone hash.
      bindString(1, query)
      // The second placeholder needs its own bind. Without it, SQLite treats the parameter as
      // NULL, and the phone-hash half would never match.
      bindString(2, query)
    }

    /**
     * This label identifies the query by its source file and statement name.
     */
    override fun toString(): String = "SaatvaDatabase.sq:searchContacts"
  }

  /**
   * This is the per-call query object for one contact id. It registers in the selectContactById
   * list, so changes to contacts can trigger it to run again.
   */
  private inner class SelectContactByIdQuery<out T : Any>(
    val contact_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectContactById, mapper) {
    /**
     * One placeholder; contact_id is bound at index 1 on every execution.
     */
    override fun execute(): SqlCursor = driver.executeQuery(436_333_606,
        "SELECT * FROM contacts WHERE contact_id = ?", 1) {
      bindString(1, contact_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectContactById"
  }

  /**
   * This is the per-call query object for one message id. It registers in the selectMessageById
   * list and rebinds the id each time it executes.
   */
  private inner class SelectMessageByIdQuery<out T : Any>(
    val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessageById, mapper) {
    /**
     * contact_id and message_id are compared with `=`, so matching is exact and case-sensitive
     * under the default collation.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-477_660_019,
        "SELECT * FROM messages WHERE message_id = ?", 1) {
      bindString(1, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageById"
  }

}
