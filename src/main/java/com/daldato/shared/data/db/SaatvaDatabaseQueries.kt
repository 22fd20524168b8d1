/*
 * Declares typed reads and writes over the database for messages, conversations, media, contacts,
 * devices, settings, encryption keys, sync, calls, consents, photos, backups, restore, onboarding,
 * expiry and an outbound queue. Most reads come in two forms: one returns a row type, and the
 * other takes a mapper lambda that gets every column in declared order and builds any T. The
 * methods that return Query give a SQLDelight Query, which runs its SQL only when executed, for
 * example with executeAsList or executeAsOneOrNull, and can notify listeners. The other methods
 * return nothing. Because the interface extends Transacter, callers can wrap several of these
 * calls in transaction so related rows change together or not at all.
 */
package com.daldato.shared.data.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Every method takes plain column values, not row objects, so the argument order of each signature
 * is the contract. Many neighbouring parameters share the type String or Long, so a swapped pair
 * still compiles.
 */
public interface SaatvaDatabaseQueries : Transacter {
  /**
   * The mapper gets the 22 message columns by position. Kotlin does not match the lambda's
   * parameter names against these, so a lambda written as { id, conv, … } gets message_id as id
   * and conversation_id as conv whatever it calls them.
   */
  public fun <T : Any> selectMessagesByConversation(conversation_id: String, mapper: (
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
  ) -> T): Query<T>

  /**
   * Builds each row as Messages instead of calling a mapper. executeAsList gives an empty list
   * when no message has this conversation_id.
   */
  public fun selectMessagesByConversation(conversation_id: String): Query<Messages>

  /**
   * The three plaintext_cache columns arrive as String?, so a mapper must accept a row whose
   * cached plaintext is absent.
   */
  public fun <T : Any> selectMessageById(message_id: String, mapper: (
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
  ) -> T): Query<T>

  /**
   * For a key lookup, executeAsOneOrNull yields null for an unknown id, while executeAsOne throws
   * in that case.
   */
  public fun selectMessageById(message_id: String): Query<Messages>

  /**
   * Takes all 22 columns in the same order as the select mappers, so values read through a mapper
   * can be passed back unchanged. reactions and the four metadata columns are non-null Strings, so
   * they cannot be written as null.
   */
  public fun insertMessage(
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
  )

  /**
   * Unlike insertMessage and updateMessage, the key comes last here, after the two values. The
   * types also allow both deleted_at and deleted_scope to be null.
   */
  public fun applyMessageTombstone(
    deleted_at: Long?,
    deleted_scope: Long?,
    message_id: String,
  )

  /**
   * This method and deleteMessageForEveryone take only the id, so the caller cannot pass a scope.
   * Which one is called is the only way the caller chooses between them.
   */
  public fun deleteMessageForMe(message_id: String)

  public fun deleteMessageForEveryone(message_id: String)

  /**
   * Both secure deletes keep the row as a tombstone, scope 0 for me and 1 for everyone, with its
   * cached plaintext, reactions and metadata cleared; the message's media rows go and replies to it
   * lose their reference.
   */
  public fun secureSoftDeleteMessage(message_id: String)

  public fun secureDeleteMessage(message_id: String)

  /**
   * message_id is the first argument here, as in insertMessage. updateConversation and updateCall
   * put their key last, so check each update signature before calling by position.
   */
  public fun updateMessage(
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
  )

  /**
   * Because status is a Long and message_id a String, swapping these two fails to compile, unlike
   * the String-only key pairs elsewhere.
   */
  public fun updateMessageStatus(status: Long, message_id: String)

  /**
   * Takes only the id, so the synced value it writes is fixed by the statement. If a pass marks
   * each row it read from selectUnsyncedMessages, wrapping the marks in one transaction means a
   * failure partway marks none of them.
   */
  public fun markMessageSynced(message_id: String)

  public fun selectUnsyncedMessages(): Query<Messages>

  public fun <T : Any> selectUnsyncedMessages(mapper: (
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
  ) -> T): Query<T>

  /**
   * query is bound as a parameter value, not spliced into SQL text. Quoting is therefore handled
   * by the binding, and any pattern characters are taken from the string as given.
   */
  public fun searchMessages(conversation_id: String, query: String): Query<Messages>

  public fun <T : Any> searchMessages(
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
  ): Query<T>

  /**
   * Takes the 16 conversation columns with conversation_id first. updateConversation takes the
   * other 15 in the same order with conversation_id moved to the end, so an argument list cannot
   * be copied between the two unchanged.
   */
  public fun insertConversation(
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
  )

  /**
   * Takes every conversation value, including created_at and created_by, so a caller changing one
   * field needs the current row first, for example from selectConversationById.
   * updateConversationDraft and updateConversationUnreadCount take one value plus the key and need
   * no prior read.
   */
  public fun updateConversation(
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
    conversation_id: String,
  )

  /**
   * Participants and participant devices have their own delete calls keyed by the same
   * conversation_id. Running them with this one in a single transaction keeps readers from seeing
   * a partly removed conversation.
   */
  public fun deleteConversation(conversation_id: String)

  /**
   * position is stored with each participant row, so the caller assigns it, for example 0, 1 and 2
   * for three members. deleteConversationParticipants clears the whole conversation's list, so
   * replacing members means that delete followed by one insert per member.
   */
  public fun insertConversationParticipant(
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long,
  )

  public fun deleteConversationParticipants(conversation_id: String)

  /**
   * Rows are read back by conversation and user through selectConversationParticipantDevices.
   * deleteConversationParticipantDevices, however, clears the whole conversation, so changing one
   * user's devices through these calls means rewriting every device row of that conversation.
   */
  public fun insertConversationParticipantDevice(
    conversation_id: String,
    user_id: String,
    device_id: String,
    position: Long,
  )

  public fun deleteConversationParticipantDevices(conversation_id: String)

  public fun selectConversationParticipantDevices(conversation_id: String, user_id: String):
      Query<Conversation_participant_devices>

  public fun <T : Any> selectConversationParticipantDevices(
    conversation_id: String,
    user_id: String,
    mapper: (
      conversation_id: String,
      user_id: String,
      device_id: String,
      position: Long,
    ) -> T,
  ): Query<T>

  public fun selectAllConversations(): Query<Conversations>

  public fun <T : Any> selectAllConversations(mapper: (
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
  ) -> T): Query<T>

  public fun selectConversationById(conversation_id: String): Query<Conversations>

  public fun <T : Any> selectConversationById(conversation_id: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectConversationParticipants(conversation_id: String): Query<Conversation_participants>

  public fun <T : Any> selectConversationParticipants(conversation_id: String, mapper: (
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long,
  ) -> T): Query<T>

  public fun selectArchivedConversations(): Query<Conversations>

  public fun <T : Any> selectArchivedConversations(mapper: (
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
  ) -> T): Query<T>

  public fun selectPinnedConversations(): Query<Conversations>

  public fun <T : Any> selectPinnedConversations(mapper: (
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
  ) -> T): Query<T>

  /**
   * draft is nullable, so null is an accepted value. clearConversationDrafts takes no arguments
   * and is not limited to one conversation_id.
   */
  public fun updateConversationDraft(draft: String?, conversation_id: String)

  public fun updateConversationUnreadCount(unread_count: Long, conversation_id: String)

  /**
   * sha256 is raw bytes here, while upsertPhoto and Profile_photos keep sha256 as a String, so a
   * digest moved between them needs converting. message_id may be null, and encryption_key is a
   * required String.
   */
  public fun insertMedia(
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
  )

  /**
   * media_id comes first here, the same order as insertMedia, unlike updateConversation and
   * updateCall, which take their key last.
   */
  public fun updateMedia(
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
  )

  public fun deleteMedia(media_id: String)

  public fun selectMediaById(media_id: String): Query<Media_refs>

  public fun <T : Any> selectMediaById(media_id: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectMediaByConversation(conversation_id: String): Query<Media_refs>

  public fun <T : Any> selectMediaByConversation(conversation_id: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectMediaByMessage(message_id: String?): Query<Media_refs>

  public fun <T : Any> selectMediaByMessage(message_id: String?, mapper: (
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
  ) -> T): Query<T>

  /**
   * The types allow contact_user_id and phone_hash to be null at the same time, while display_name
   * is required.
   */
  public fun insertContact(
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
  )

  public fun updateContact(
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
  )

  public fun deleteContact(contact_id: String)

  public fun selectAllContacts(): Query<Contacts>

  public fun <T : Any> selectAllContacts(mapper: (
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
  ) -> T): Query<T>

  public fun selectContactById(contact_id: String): Query<Contacts>

  public fun <T : Any> selectContactById(contact_id: String, mapper: (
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
  ) -> T): Query<T>

  public fun searchContacts(query: String): Query<Contacts>

  public fun <T : Any> searchContacts(query: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectBlockedContacts(): Query<Contacts>

  public fun <T : Any> selectBlockedContacts(mapper: (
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
  ) -> T): Query<T>

  public fun putReport(
    reporter_user_id: String,
    reported_user_id: String,
    reason: String,
    reported_at: Long,
  )

  public fun selectParticipantUser(user_id: String): Query<String>

  /**
   * target is nullable like contact_user_id, and selectAccountContactBlock takes the same owner
   * and target pair. Blocks between user ids go through putBlock, selectBlock and removeBlock
   * instead.
   */
  public fun setAccountContactBlocked(
    blocked: Long,
    owner: String,
    target: String?,
  )

  /**
   * When no row matches, executeAsOneOrNull gives null rather than false, so callers must decide
   * how to treat an absent row.
   */
  public fun selectAccountContactBlock(owner: String, target: String?):
      Query<Boolean>

  public fun removeBlock(blocker_user_id: String, blocked_user_id: String)

  public fun putBlock(
    blocker_user_id: String,
    blocked_user_id: String,
    blocked_at: Long,
  )

  /**
   * The blocker comes before the blocked user, as in putBlock and removeBlock. Swapping the two
   * asks the reverse question and still compiles, since both are Strings.
   */
  public fun selectBlock(blocker_user_id: String, blocked_user_id: String):
      Query<Boolean>

  /**
   * Takes 17 columns, ending with seven separate permission Longs. updateDevice takes the same 17
   * in the same order, with device_id first.
   */
  public fun insertDevice(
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
  )

  public fun updateDevice(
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
  )

  public fun deleteDevice(device_id: String)

  public fun selectDeviceById(device_id: String): Query<Devices>

  public fun <T : Any> selectDeviceById(device_id: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectAllDevices(): Query<Devices>

  public fun <T : Any> selectAllDevices(mapper: (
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
  ) -> T): Query<T>

  public fun selectActiveDevices(): Query<Devices>

  public fun <T : Any> selectActiveDevices(mapper: (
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
  ) -> T): Query<T>

  /**
   * Returns the whole 19-column Users row, not only the settings columns that saveAccountSettings
   * writes.
   */
  public fun selectAccountSettings(user_id: String): Query<Users>

  public fun <T : Any> selectAccountSettings(user_id: String, mapper: (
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
  ) -> T): Query<T>

  /**
   * The parameter names differ from the Users column names, and the order differs as well: theme
   * is second here but settings_theme is thirteenth in the row. Build the call by name rather than
   * by copying mapper positions. Only disappearing_timer may be null.
   */
  public fun saveAccountSettings(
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
  )

  public fun saveAccountLanguage(settings_language: Long, user_id: String)

  /**
   * Takes 15 values keyed by conversation_id and sender_device_id, the same pair that
   * selectSessionKey, legacySessionKeyExists and deleteLegacySessionKey take. The key material is
   * raw ByteArray, and the three counters are Longs.
   */
  public fun insertSessionKey(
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
  )

  public fun selectSessionKey(conversation_id: String, sender_device_id: String):
      Query<Session_keys>

  /**
   * The mapper gets two device columns, sender_device_id and sender_device_id_key. The second sits
   * in the same position as the sender_device_id_key argument of insertSessionKey, so write and
   * read each value in the same slot.
   */
  public fun <T : Any> selectSessionKey(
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
  ): Query<T>

  /**
   * Keyed by group_id and sender_device_id, the pair used by selectSenderKey,
   * legacySenderKeyExists and deleteLegacySenderKey. key_id is a Long next to the raw chain key
   * and signature key bytes.
   */
  public fun insertSenderKey(
    group_id: String,
    sender_device_id: String,
    key_id: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray,
  )

  public fun selectSenderKey(group_id: String, sender_device_id: String):
      Query<Group_sender_keys>

  public fun <T : Any> selectSenderKey(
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
  ): Query<T>

  /**
   * Keyed by device_id and conversation_id, the pair selectSyncState reads. vector_clock and
   * pending_operations are Strings, so any structure they hold is encoded by the caller.
   */
  public fun upsertSyncState(
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String,
  )

  public fun selectSyncState(device_id: String, conversation_id: String):
      Query<Sync_states>

  public fun <T : Any> selectSyncState(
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
  ): Query<T>

  /**
   * payload may be null, but acknowledged_by is a required String even on a new operation.
   * acknowledgeSyncOperation later writes a value to it by operation_id.
   */
  public fun insertSyncOperation(
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  )

  public fun acknowledgeSyncOperation(acknowledged_by: String, operation_id: String)

  public fun selectPendingSyncOperations(deviceId: String): Query<Sync_operations>

  public fun <T : Any> selectPendingSyncOperations(deviceId: String, mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T>

  public fun selectSyncOperationById(operation_id: String): Query<Sync_operations>

  public fun <T : Any> selectSyncOperationById(operation_id: String, mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T>

  public fun selectAllSyncOperations(): Query<Sync_operations>

  public fun <T : Any> selectAllSyncOperations(mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T>

  /**
   * Takes no arguments, like the other wipe calls apart from wipeIdentityRef. A reset that runs
   * several of them inside one transaction either clears all of them or none.
   */
  public fun wipeSync()

  /**
   * user_id comes last after the three values. updated_at is passed in, so the timestamp comes
   * from the caller's clock.
   */
  public fun saveBasicIdentity(
    display_name: String,
    settings_language: Long,
    updated_at: Long,
    user_id: String,
  )

  /**
   * revision and minimum_revision are Longs and effective_on is a String. Both required flags are
   * Longs, not Booleans.
   */
  public fun insertLegalDocument(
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
  )

  public fun selectLegalDocuments(): Query<Legal_document_versions>

  public fun <T : Any> selectLegalDocuments(mapper: (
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
  ) -> T): Query<T>

  /**
   * selectLegalHistory reads these back per user_id. Each row carries the document's id, revision,
   * version and other document columns in place of legal_document_key.
   */
  public fun insertLegalAcceptance(
    consent_id: String,
    user_id: String,
    capability: String,
    granted_at: Long,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  )

  public fun selectLegalHistory(user_id: String): Query<SelectLegalHistory>

  public fun <T : Any> selectLegalHistory(user_id: String, mapper: (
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
  ) -> T): Query<T>

  /**
   * Call rows have 16 columns. connected_at, ended_at, the three ref ids, the endpoint, the
   * fingerprint and the three Double measurements may be null.
   */
  public fun <T : Any> selectRecentCalls(mapper: (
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
  ) -> T): Query<T>

  public fun selectRecentCalls(): Query<Calls>

  public fun <T : Any> selectAllCalls(mapper: (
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
  ) -> T): Query<T>

  public fun selectAllCalls(): Query<Calls>

  public fun <T : Any> selectCallById(call_id: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectCallById(call_id: String): Query<Calls>

  public fun <T : Any> selectCallParticipants(call_id: String, mapper: (
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  ) -> T): Query<T>

  public fun selectCallParticipants(call_id: String): Query<Call_participants>

  /**
   * metadata_ice_servers is required; the endpoint and fingerprint may be null.
   */
  public fun insertCall(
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
  )

  /**
   * joined_at and left_at may be null. deleteCallParticipants removes every participant of a
   * call_id, so changing one participant through these calls means rewriting the call's
   * participant rows.
   */
  public fun insertCallParticipant(
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  )

  /**
   * call_id moves to the end here, while insertCall takes it first. The other fifteen values keep
   * the same order.
   */
  public fun updateCall(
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
    call_id: String,
  )

  /**
   * Takes no arguments, so it applies to every row its statement matches, with no caller-supplied
   * filter.
   */
  public fun unlinkLastMessages()

  public fun secureLegacyDeletion()

  public fun deleteCallParticipants(call_id: String)

  public fun deleteCall(call_id: String)

  /**
   * selectCallReferenceStorage returns Query<String>. executeAsOneOrNull gives null when no key
   * exists for the call_id, and executeAsOne throws if more than one row matches.
   */
  public fun insertCallReferenceStorage(call_id: String, storage_key: String)

  public fun selectCallReferenceStorage(call_id: String): Query<String>

  public fun deleteCallReferenceStorage(call_id: String)

  /**
   * Removes the call with its participants and its reference-storage row.
   */
  public fun secureDeleteCallReferences(call_id: String)

  public fun wipeCalls()

  /**
   * Passes only last_seen_visibility and read_receipts_enabled, while selectPrivacy returns nine
   * columns. The remaining columns are not parameters, so the statement decides their values.
   */
  public fun putPrivacy(
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
  )

  /**
   * Same two values as putPrivacy, but with user_id last instead of first.
   */
  public fun updatePrivacy(
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    user_id: String,
  )

  public fun selectPrivacy(user_id: String): Query<Privacy_settings>

  public fun <T : Any> selectPrivacy(user_id: String, mapper: (
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    profile_photo_visibility: Long,
    about_visibility: Long,
    groups_visibility: Long,
    disappearing_messages_default: Long?,
    fingerprint_lock_enabled: Long,
    two_step_verification_enabled: Long,
  ) -> T): Query<T>

  /**
   * Has the same five parameters in the same order as insertOutboundQueueItem, so the two calls
   * differ only in their statements. The caller chooses attempts and next_retry_at.
   */
  public fun requeueOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  )

  public fun insertOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  )

  public fun removePhoto(user_id: String, photo_id: String)

  /**
   * sha256 is a String here, and selectPhotoByHash looks rows up by user_id and this same String,
   * so the digest must be written and queried in one encoding. is_current is a per-row Long.
   */
  public fun upsertPhoto(
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  )

  /**
   * Takes data_categories then capability and no user_id. selectConsentRecord is likewise keyed by
   * capability alone.
   */
  public fun revokeConsentRecord(data_categories: String, capability: String)

  /**
   * Passes eight values, while Consent_records rows carry twelve. record_type, legal_document_key,
   * legal_action and application_version are not parameters here. revoked_at may be null.
   */
  public fun upsertConsentRecord(
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
  )

  public fun selectConsentRecord(capability: String): Query<Consent_records>

  public fun <T : Any> selectConsentRecord(capability: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectSmartPreference(user_id: String): Query<Consent_records>

  /**
   * Same twelve-column shape as selectConsentRecord.
   */
  public fun <T : Any> selectSmartPreference(user_id: String, mapper: (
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
  ) -> T): Query<T>

  public fun selectConsentType(consent_id: String): Query<String>

  public fun revokeSmartPreference(revoked_at: Long?, user_id: String)

  public fun wipeConsents()

  public fun <T : Any> selectAllConsentRecords(mapper: (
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
  ) -> T): Query<T>

  public fun selectAllConsentRecords(): Query<Consent_records>

  public fun <T : Any> selectCurrentPhotoByUser(user_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) -> T): Query<T>

  public fun selectCurrentPhotoByUser(user_id: String): Query<Profile_photos>

  /**
   * Returns the Profile_photos columns plus the user's display_name, as
   * SelectCurrentPhotoByUserWithDetails.
   */
  public fun <T : Any> selectCurrentPhotoByUserWithDetails(user_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
    display_name: String,
  ) -> T): Query<T>

  public fun selectCurrentPhotoByUserWithDetails(user_id: String):
      Query<SelectCurrentPhotoByUserWithDetails>

  public fun <T : Any> selectPhotoByHash(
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
  ): Query<T>

  public fun selectPhotoByHash(user_id: String, sha256: String):
      Query<Profile_photos>

  public fun <T : Any> selectPhotoById(
    user_id: String,
    photo_id: String,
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
  ): Query<T>

  public fun selectPhotoById(user_id: String, photo_id: String):
      Query<Profile_photos>

  public fun wipeBackups()

  /**
   * The blob reference has its own insert, select and delete calls keyed by backup_id, separate
   * from insertBackup and deleteBackup. Removing both together in one transaction keeps them in
   * step.
   */
  public fun deleteBackupBlobRef(backup_id: String)

  public fun insertBackupBlobRef(backup_id: String, blob_ref: String)

  public fun selectBackupBlobRef(backup_id: String): Query<String>

  /**
   * selectAllBackups and selectBackup read the same five columns back in the same order.
   */
  public fun insertBackup(
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  )

  public fun <T : Any> selectAllBackups(mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T>

  public fun selectAllBackups(): Query<Backup_metadata>

  public fun <T : Any> selectBackup(backup_id: String, mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T>

  public fun selectBackup(backup_id: String): Query<Backup_metadata>

  public fun deleteBackup(backup_id: String)

  /**
   * deviceId and accountId come last and are both Strings, so keep them in this order.
   */
  public fun updateAuthenticatedDevicePermissions(
    name: String,
    lastSeenAt: Long,
    status: Long,
    syncedHistoryPermission: Long,
    authorizeDevicesPermission: Long,
    deviceId: String,
    accountId: String,
  )

  /**
   * Takes twelve values. Only two permission values are among them, while insertDevice takes all
   * seven permission columns.
   */
  public fun provisionVerifiedDevice(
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
  )

  /**
   * Passes five values, while the Users row that selectAccountSettings returns has 19 columns, so
   * the statement decides the rest.
   */
  public fun provisionVerifiedAccount(
    user_id: String,
    mobile_lookup: String,
    created_at: Long,
    updated_at: Long,
    language: Long,
  )

  public fun updateVerifiedMobileLookup(
    phoneHash: String,
    updatedAt: Long,
    id: String,
  )

  /**
   * Keyed by purpose. selectIdentityKey returns the raw key_material bytes, and executeAsOneOrNull
   * gives null when nothing is stored for that purpose. updateMasterKey takes no purpose, so the
   * statement fixes which row it changes.
   */
  public fun insertIdentityKey(purpose: String, key_material: ByteArray)

  public fun selectIdentityKey(purpose: String): Query<ByteArray>

  public fun updateMasterKey(key_material: ByteArray)

  public fun deleteLegacyIdentity(purpose: String)

  /**
   * restoreProgress rows carry an id, a reference column of this name and sql_complete.
   * completeRestoreSql and finishRestore take no arguments, so they act on whichever progress rows
   * their statements select.
   */
  public fun startRestore(reference: String)

  public fun completeRestoreSql()

  /**
   * Returns purpose and key_material pairs. deleteLegacyIdentity takes the same purpose, so a
   * caller can read all rows, handle each one, then delete it by that purpose.
   */
  public fun selectLegacyIdentities(): Query<Identity_keys>

  public fun <T : Any> selectLegacyIdentities(mapper: (purpose: String,
      key_material: ByteArray) -> T): Query<T>

  /**
   * Returns Query<Boolean> for the same conversation and sender device pair as insertSessionKey. A
   * check here can precede deleteLegacySessionKey with identical arguments.
   */
  public fun legacySessionKeyExists(conversation_id: String, sender_device_id: String):
      Query<Boolean>

  public fun legacySenderKeyExists(group_id: String, sender_device_id: String):
      Query<Boolean>

  public fun deleteLegacySessionKey(conversation_id: String, sender_device_id: String)

  public fun deleteLegacySenderKey(group_id: String, sender_device_id: String)

  public fun selectAllIdentityRefs(): Query<Protected_identity_refs>

  public fun <T : Any> selectAllIdentityRefs(mapper: (
    id: Long,
    purpose: String,
    generation: Long,
    status: String,
  ) -> T): Query<T>

  public fun selectIdentityRef(purpose: String): Query<Protected_identity_refs>

  public fun <T : Any> selectIdentityRef(purpose: String, mapper: (
    id: Long,
    purpose: String,
    generation: Long,
    status: String,
  ) -> T): Query<T>

  /**
   * Takes only purpose, so id, generation and status come from the statement.
   * advanceIdentityGeneration sets generation by purpose, so a caller that reads generation 2
   * through selectIdentityRef and wants the next one passes 3.
   */
  public fun insertIdentityRef(purpose: String)

  public fun retireKeyReferences()

  public fun selectProtectedKeyRef(kind: String, context_id: String, sender_device_id: String):
      Query<Protected_key_refs>

  public fun <T : Any> selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
    mapper: (
      id: Long,
      kind: String,
      context_id: String,
      sender_device_id: String,
      initialized: Long,
    ) -> T,
  ): Query<T>

  /**
   * Takes the same three keys as selectProtectedKeyRef, so a caller can ensure the row, select it
   * to learn its id, and then pass that id to markProtectedKeyRefInitialized, the only call here
   * keyed by id.
   */
  public fun ensureProtectedKeyRef(kind: String, context_id: String, sender_device_id: String)

  public fun markProtectedKeyRefInitialized(id: Long)

  public fun selectOnboarding(user_id: String, device_id: String): Query<Onboarding_progress>

  public fun <T : Any> selectOnboarding(
    user_id: String,
    device_id: String,
    mapper: (
      user_id: String,
      device_id: String,
      otp_verified_at: Long,
      profile_completed_at: Long?,
      setup_choice: String?,
      setup_completed_at: Long?,
      completed_at: Long?,
    ) -> T,
  ): Query<T>

  /**
   * Only otp_verified_at is written here, and it is the one non-null timestamp in the progress
   * row. The profile, setup and completion values are passed later by markOnboardingProfile,
   * markOnboardingSetup and completeOnboarding, each keyed by this same user_id and device_id
   * pair.
   */
  public fun startOnboarding(
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
  )

  /**
   * setup_choice and setup_completed_at may both be null. The keys follow the values.
   */
  public fun markOnboardingSetup(
    setup_choice: String?,
    setup_completed_at: Long?,
    user_id: String,
    device_id: String,
  )

  public fun markOnboardingProfile(
    profile_completed_at: Long?,
    user_id: String,
    device_id: String,
  )

  public fun completeOnboarding(completed_at: Long?, user_id: String, device_id: String)

  public fun wipeOnboarding()

  /**
   * A job is named only by its kind and reference pair. A worker can read retentionJobs, handle
   * each row, then call completeRetention with that row's kind and reference.
   */
  public fun enqueueRetention(kind: String, reference: String)

  public fun <T : Any> retentionJobs(mapper: (kind: String, reference: String) -> T): Query<T>

  public fun retentionJobs(): Query<Retention_jobs>

  public fun completeRetention(kind: String, reference: String)

  public fun wipeTranscripts()

  public fun wipeSummaries()

  public fun wipeUsers()

  public fun wipeExpiry()

  /**
   * expired_at has no value until markMessageExpired sets it, so it can be null.
   */
  public fun <T : Any> backupExpiry(mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T>

  public fun backupExpiry(): Query<Message_expiry>

  /**
   * The caller computes expires_at. selectDueMessages compares rows against a bound the caller
   * also passes, so the stored values and the bound must use the same time unit.
   */
  public fun putMessageExpiry(
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
  )

  public fun shortenMessageExpiry(expires_at: Long?, message_id: String)

  public fun markMessageExpired(expired_at: Long?, message_id: String)

  public fun selectMessageExpiry(message_id: String): Query<Message_expiry>

  public fun <T : Any> selectMessageExpiry(message_id: String, mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T>

  /**
   * executeAsList gives an empty list when nothing is due at the given expires_at bound.
   */
  public fun selectDueMessages(expires_at: Long): Query<Message_expiry>

  public fun <T : Any> selectDueMessages(expires_at: Long, mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T>

  /**
   * Both erase calls take a message id. eraseExpiredMedia takes it as String?, matching the
   * nullable message_id of Media_refs.
   */
  public fun eraseExpiredMessage(message_id: String)

  public fun eraseExpiredMedia(message_id: String?)

  public fun wipeConversations()

  public fun wipeIdentityRef(purpose: String)

  /**
   * Writes reactions by message_id, so changing them does not need a full updateMessage call with
   * all 22 values.
   */
  public fun updateMessageReactions(reactions: String, message_id: String)

  public fun selectPendingOutboundQueueItems(): Query<Outbound_queue>

  public fun <T : Any> selectPendingOutboundQueueItems(mapper: (
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) -> T): Query<T>

  /**
   * id comes last. The caller computes both values: if each try is counted, a row read with
   * attempts 2 is written back with 3 and a later next_retry_at.
   */
  public fun updateOutboundQueueAttempts(
    attempts: Long,
    next_retry_at: Long,
    id: String,
  )

  public fun removeOutboundQueueItem(id: String)

  /**
   * Takes no id, so the statement, not the caller, chooses which row it removes. To drop a known
   * item, use removeOutboundQueueItem.
   */
  public fun dequeueOutboundQueueItem()

  public fun wipeQueue()

  public fun restoreUser(user_id: String, phone_number_hash: String, display_name: String)

  public fun restoreProgress(): Query<Restore_progress>

  /**
   * sql_complete stays 0 until completeRestoreSql sets it.
   */
  public fun <T : Any> restoreProgress(mapper: (
    id: Long,
    reference: String,
    sql_complete: Long,
  ) -> T): Query<T>

  public fun finishRestore()

  /**
   * Returns user_id, phone_number_hash and display_name, the same three values restoreUser takes
   * in the same order, so a backed-up row can be written back by passing its fields straight
   * through.
   */
  public fun backupUsers(): Query<BackupUsers>

  public fun <T : Any> backupUsers(mapper: (
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ) -> T): Query<T>

  public fun wipeCommunities()

  public fun clearReplyReferences(reply_to: String?)

  public fun clearConversationDrafts()

  public fun wipeContacts()

  public fun wipeReminders()

  /**
   * generation is the caller's new value for that purpose, not an amount to add.
   */
  public fun advanceIdentityGeneration(generation: Long, purpose: String)
}
