package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement

// Write operations for conversations, messages and contacts. Each operation runs its SQL
// statement and then notifies the queries that depend on the affected tables.
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {

  /**
   * Index 1 is the SET value and index 2 the WHERE key, matching the order of the placeholders in
   * the statement.
   */
  private fun bindUpdateConversationUnreadCount(unread_count: Long, conversation_id: String):
      SqlPreparedStatement.() -> Unit = {
    bindLong(1, unread_count)
    bindString(2, conversation_id)
  }

  private fun bindUpdateConversationDraft(draft: String?, conversation_id: String):
      SqlPreparedStatement.() -> Unit = {
    bindString(1, draft)
    bindString(2, conversation_id)
  }

  /**
   * Positions follow the column list of the insert statement. Nullable arguments bind SQL NULL
   * rather than being skipped.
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
   * Same binding as bindInsertMessage because updateMessage runs the same 22-column statement. A
   * column added to one must be added to both.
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

  private fun bindDeleteMessageForMe(message_id: String): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
  }

  private fun bindDeleteMessageForEveryone(message_id: String): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
  }

  private fun bindUpdateMessageStatus(status: Long, message_id: String): SqlPreparedStatement.()
      -> Unit = {
    bindLong(1, status)
    bindString(2, message_id)
  }

  private fun bindUpdateMessageReactions(reactions: String, message_id: String):
      SqlPreparedStatement.() -> Unit = {
    bindString(1, reactions)
    bindString(2, message_id)
  }

  private fun bindMarkMessageSynced(message_id: String): SqlPreparedStatement.() -> Unit = {
    bindString(1, message_id)
  }

  /**
   * Positions 1 to 10 follow the contacts column list in insertContact. The three nullable fields
   * bind NULL when absent.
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

  override fun updateConversationUnreadCount(unread_count: Long, conversation_id: String) {
    // An unknown conversation_id matches no row and changes nothing, but the notification below
    // still runs.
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

  override fun updateConversationDraft(draft: String?, conversation_id: String) {
    // A null draft is bound as SQL NULL, which clears the draft for that conversation.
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

  override fun clearConversationDrafts() {
    // Takes no parameters, so no binder is passed and the count is 0. The IS NOT NULL filter
    // leaves rows that are already null untouched, but notifications fire even when nothing
    // matched.
    driver.execute(-1421822670,
        """UPDATE conversations SET draft = NULL WHERE draft IS NOT NULL""", 0)
    notifyQueries(-1421822670) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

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
    // INSERT OR REPLACE makes a repeated message_id overwrite the stored row instead of failing.
    // The placeholder count, the 22 passed to execute and the binder's 1-based indexes must all
    // follow this column order.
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
    // Insert also refreshes the conversation queries, not just the message queries. The number
    // passed here is the same identifier given to execute, and the two should change together.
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
    // Despite its name this runs the same INSERT OR REPLACE as insertMessage, so every one of the
    // 22 columns is rewritten from the arguments, and a message_id with no existing row gets
    // inserted rather than ignored. Callers must pass the full current row, not just changed
    // fields.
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

  override fun deleteMessageForMe(message_id: String) {
    // Soft delete: the row stays and only deleted_at and deleted_scope change, with scope 0 here
    // and 1 for everyone. The timestamp comes from the database clock as whole epoch seconds times
    // 1000, so 1700 seconds is stored as 1700000 and the millisecond part is always zero.
    driver.execute(253575445,
        """UPDATE messages SET deleted_at = strftime('%s','now')*1000, deleted_scope = 0 WHERE message_id = ?""", 1,
        bindDeleteMessageForMe(message_id))
    // Only message queries are refreshed here. Conversation listings are not notified, unlike
    // after insertMessage and updateMessage.
    notifyQueries(253575445) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  override fun deleteMessageForEveryone(message_id: String) {
    // Same soft delete as deleteMessageForMe but with deleted_scope = 1. Calling it again on a
    // deleted row overwrites deleted_at with the newer time.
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

  override fun updateMessageStatus(status: Long, message_id: String) {
    // Only the status column changes. Deletion fields and the sync flag keep their values.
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

  override fun updateMessageReactions(reactions: String, message_id: String) {
    // The reactions string is stored as given, replacing the previous value entirely rather than
    // merging with it.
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

  override fun markMessageSynced(message_id: String) {
    // Once the row has synced = 1 it is expected to drop out of selectUnsyncedMessages. That is
    // why that query is notified below.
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
    // A repeated contact_id replaces the whole row, so blocked and favorite take whatever the
    // caller passes and are not kept from the old row.
    driver.execute(-1585165865, """
    |INSERT OR REPLACE INTO contacts (
    |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
    |    avatar_uri, added_at, source, blocked, favorite
    |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
  """.trimMargin(), 10,
        bindInsertContact(contact_id, owner_user_id, contact_user_id,
          phone_hash, display_name, avatar_uri, added_at, source, blocked, favorite))
    // selectAccountContactBlock is included so block state views refresh when a replaced contact
    // changes blocked.
    notifyQueries(-1585165865) {
      database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectContactById
    }
  }

}
