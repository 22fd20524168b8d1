package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Write operations for media, profile photos, sync state, outbound queue, identity keys and session
// keys. Each write runs its statement and then reports which query results have changed.
@Suppress("EXPERIMENTAL_API_USAGE","UNCHECKED_CAST","RedundantVisibilityModifier","UNUSED_PARAMETER","UNREACHABLE_CODE","RemoveRedundantQualifierName","REDUNDANT_PROJECTION","REDUNDANT_NULLABLE", "UNCHECKED_CAST")
private class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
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
    // On a key conflict, INSERT OR REPLACE deletes the existing row and inserts a new one. Every
    // column is overwritten, including message_id, thumbnail_uri and the sizes, which become NULL
    // when passed null.
    driver.execute(211839819, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
      bindString(1, media_id)
      bindString(2, conversation_id)
      // Nullable values bind as SQL NULL.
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
    // The identifier must match the one passed to execute. The lambda lists every query on this
    // table whose listeners re-run. A new select over media_refs must be added here, or its
    // observers go stale. Notification fires even when no row changed.
    notifyQueries(211839819, {database.saatvaDatabaseQueries.selectMediaByConversation + database.saatvaDatabaseQueries.selectMediaById + database.saatvaDatabaseQueries.selectMediaByMessage})
  }

  override fun deleteMedia(media_id: String) {
    driver.execute(-336536663, """DELETE FROM media_refs WHERE media_id = ?""", 1) {
      bindString(1, media_id)
    }
    notifyQueries(-336536663, {database.saatvaDatabaseQueries.selectMediaByConversation + database.saatvaDatabaseQueries.selectMediaById + database.saatvaDatabaseQueries.selectMediaByMessage})
  }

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

  override fun removePhoto(user_id: String, photo_id: String) {
    // Both user_id and photo_id must match. A photo_id under another user is left untouched.
    driver.execute(494606014, """DELETE FROM profile_photos WHERE user_id = ? AND photo_id = ?""", 2) {
      bindString(1, user_id)
      bindString(2, photo_id)
    }
    notifyQueries(494606014, {database.saatvaDatabaseQueries.selectPhotoById + database.saatvaDatabaseQueries.selectCurrentPhotoByUser + database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails + database.saatvaDatabaseQueries.selectPhotoByHash})
  }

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
      // A null payload is stored as NULL.
      bindBytes(4, payload)
      bindLong(5, timestamp)
      bindString(6, acknowledged_by)
    }
    notifyQueries(121461123, {database.saatvaDatabaseQueries.selectAllSyncOperations + database.saatvaDatabaseQueries.selectSyncOperationById + database.saatvaDatabaseQueries.selectPendingSyncOperations})
  }

  override fun acknowledgeSyncOperation(acknowledged_by: String, operation_id: String) {
    // This replaces acknowledged_by outright rather than adding to it. An unknown operation_id
    // changes nothing.
    driver.execute(156193568, """UPDATE sync_operations SET acknowledged_by = ? WHERE operation_id = ?""", 2) {
      bindString(1, acknowledged_by)
      bindString(2, operation_id)
    }
    notifyQueries(156193568, {database.saatvaDatabaseQueries.selectAllSyncOperations + database.saatvaDatabaseQueries.selectSyncOperationById + database.saatvaDatabaseQueries.selectPendingSyncOperations})
  }

  override fun insertOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    // A plain INSERT, unlike requeue, so a row conflicting on a unique key is not replaced and the
    // statement fails.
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

  override fun dequeueOutboundQueueItem() {
    // Deletes the single due item with the smallest next_retry_at. The row itself is not returned,
    // so callers must read it through selectPendingOutboundQueueItems first. With nothing due, the
    // subquery yields NULL and no row is deleted.
    driver.execute(554662580, """
        |DELETE FROM outbound_queue WHERE id = (
        |    SELECT id FROM outbound_queue
        |    WHERE next_retry_at <= strftime('%s','now')*1000
        |    ORDER BY next_retry_at ASC LIMIT 1
        |)
        """.trimMargin(), 0, null)
    notifyQueries(554662580, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  override fun requeueOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    // Overwrites the whole row by key, so attempts and next_retry_at come from the caller rather
    // than being incremented here.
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

  override fun removeOutboundQueueItem(id: String) {
    driver.execute(52232512, """DELETE FROM outbound_queue WHERE id = ?""", 1) {
      bindString(1, id)
    }
    notifyQueries(52232512, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  override fun updateOutboundQueueAttempts(
    attempts: Long,
    next_retry_at: Long,
    id: String,
  ) {
    // The bind order follows the placeholders: attempts, then next_retry_at, then the id in the
    // WHERE clause. An unknown id updates nothing.
    driver.execute(-693486642, """UPDATE outbound_queue SET attempts = ?, next_retry_at = ? WHERE id = ?""", 3) {
      bindLong(1, attempts)
      bindLong(2, next_retry_at)
      bindString(3, id)
    }
    notifyQueries(-693486642, {database.saatvaDatabaseQueries.selectPendingOutboundQueueItems})
  }

  override fun insertIdentityKey(purpose: String, key_material: ByteArray) {
    // Replacing by key means an existing row's key_material is overwritten.
    driver.execute(-1608612104, """INSERT OR REPLACE INTO identity_keys (purpose, key_material) VALUES (?, ?)""", 2) {
      bindString(1, purpose)
      bindBytes(2, key_material)
    }
    notifyQueries(-1608612104, {database.saatvaDatabaseQueries.selectLegacyIdentities + database.saatvaDatabaseQueries.selectIdentityKey})
  }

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
    // The 15 placeholders must stay in step with the count argument and the 1-based bind indexes
    // below. A conflicting row is replaced whole, counters included.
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
}
