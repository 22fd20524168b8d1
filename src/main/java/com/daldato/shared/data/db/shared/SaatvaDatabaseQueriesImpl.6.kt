package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Write operations for contacts, devices, calls and media: each one executes its SQL
// with bound arguments and then reports which cached queries must be refreshed.
private class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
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
    // INSERT OR REPLACE also inserts when no row exists yet, so "update" can create a contact. On
    // a conflicting key SQLite deletes the old row before inserting, so every column takes the
    // value passed here.
    driver.execute(1725358535, """
        |INSERT OR REPLACE INTO contacts (
        |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
        |    avatar_uri, added_at, source, blocked, favorite
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 10) {
      // Indexes are zero-based and follow the column list order; the count passed above (10) must
      // equal the number of placeholders.
      bindString(0, contact_id)
      bindString(1, owner_user_id)
      bindString(2, contact_user_id)
      bindString(3, phone_hash)
      bindString(4, display_name)
      bindString(5, avatar_uri)
      bindLong(6, added_at)
      bindLong(7, source)
      bindLong(8, blocked)
      bindLong(9, favorite)
    }
    // Any change to contacts re-runs these five queries so their observers see the new row,
    // including the single-contact and block lookups.
    notifyQueries(1725358535,
        {database.saatvaDatabaseQueries.selectBlockedContacts +
    database.saatvaDatabaseQueries.searchContacts +
    database.saatvaDatabaseQueries.selectAllContacts +
    database.saatvaDatabaseQueries.selectAccountContactBlock +
    database.saatvaDatabaseQueries.selectContactById})
  }

  override fun deleteContact(contact_id: kotlin.String) {
    // A missing contact_id deletes nothing, yet the listeners below are still notified.
    driver.execute(-1278430555, """DELETE FROM contacts WHERE contact_id = ?""", 1) {
          bindString(0, contact_id)
        }
    notifyQueries(-1278430555, {
          database.saatvaDatabaseQueries.selectBlockedContacts +
    database.saatvaDatabaseQueries.searchContacts +
    database.saatvaDatabaseQueries.selectAllContacts +
    database.saatvaDatabaseQueries.selectAccountContactBlock +
    database.saatvaDatabaseQueries.selectContactById
        })
  }

  override fun setAccountContactBlocked(
    blocked: kotlin.Long,
    owner: kotlin.String,
    target: kotlin.String?,
  ) {
    // The statement text changes with target, so no fixed identifier is passed and the driver does
    // not reuse a cached statement for it; the listeners below still use a fixed identifier.
    driver.execute(null,
        """UPDATE contacts SET blocked = ? WHERE owner_user_id = ? AND contact_user_id ${ if (target == null) "IS" else "=" } ?""",
        3) {
          bindLong(0, blocked)
          bindString(1, owner)
          // When target is null, this binds NULL as the right-hand side of the "IS" comparison.
          bindString(2, target)
        }
    notifyQueries(-338769593, {
          database.saatvaDatabaseQueries.selectBlockedContacts +
    database.saatvaDatabaseQueries.searchContacts +
    database.saatvaDatabaseQueries.selectAllContacts +
    database.saatvaDatabaseQueries.selectAccountContactBlock +
    database.saatvaDatabaseQueries.selectContactById
        })
  }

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
    // The column list, the seventeen placeholders and the binds below must stay in the same order;
    // the count argument is 17.
    driver.execute(-585701953, """
        |INSERT OR REPLACE INTO devices (
        |    device_id, user_id, platform, device_name, identity_key_public,
        |    signed_pre_key_public, pre_key_bundle, linked_at, last_active_at,
        |    status, permissions_send_messages, permissions_receive_calls,
        |    permissions_sync_history, permissions_manage_contacts, permissions_manage_devices,
        |    permissions_change_recovery, permissions_view_audit
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
      bindString(0, device_id)
      bindString(1, user_id)
      bindLong(2, platform)
      bindString(3, device_name)
      bindString(4, identity_key_public)
      bindString(5, signed_pre_key_public)
      bindString(6, pre_key_bundle)
      bindLong(7, linked_at)
      bindLong(8, last_active_at)
      bindLong(9, status)
      bindLong(10, permissions_send_messages)
      bindLong(11, permissions_receive_calls)
      bindLong(12, permissions_sync_history)
      bindLong(13, permissions_manage_contacts)
      bindLong(14, permissions_manage_devices)
      bindLong(15, permissions_change_recovery)
      bindLong(16, permissions_view_audit)
    }
    notifyQueries(-585701953,
        {database.saatvaDatabaseQueries.selectAllDevices +
    database.saatvaDatabaseQueries.selectActiveDevices +
    database.saatvaDatabaseQueries.selectDeviceById})
  }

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
    // This is the same statement as insertDevice under a different identifier, so each method
    // keeps its own prepared statement and listener key.
    driver.execute(2014941135, """
        |INSERT OR REPLACE INTO devices (
        |    device_id, user_id, platform, device_name, identity_key_public,
        |    signed_pre_key_public, pre_key_bundle, linked_at, last_active_at,
        |    status, permissions_send_messages, permissions_receive_calls,
        |    permissions_sync_history, permissions_manage_contacts, permissions_manage_devices,
        |    permissions_change_recovery, permissions_view_audit
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 17) {
      bindString(0, device_id)
      bindString(1, user_id)
      bindLong(2, platform)
      bindString(3, device_name)
      bindString(4, identity_key_public)
      bindString(5, signed_pre_key_public)
      bindString(6, pre_key_bundle)
      bindLong(7, linked_at)
      bindLong(8, last_active_at)
      bindLong(9, status)
      bindLong(10, permissions_send_messages)
      bindLong(11, permissions_receive_calls)
      bindLong(12, permissions_sync_history)
      bindLong(13, permissions_manage_contacts)
      bindLong(14, permissions_manage_devices)
      bindLong(15, permissions_change_recovery)
      bindLong(16, permissions_view_audit)
    }
    notifyQueries(2014941135,
        {database.saatvaDatabaseQueries.selectAllDevices +
    database.saatvaDatabaseQueries.selectActiveDevices +
    database.saatvaDatabaseQueries.selectDeviceById})
  }

  override fun deleteDevice(device_id: kotlin.String) {
    driver.execute(-2099827919, """DELETE FROM devices WHERE device_id = ?""", 1) {
          bindString(0, device_id)
        }
    // Deleting a device refreshes more than insert or update do: sync state, onboarding and
    // conversation participant device queries also re-run.
    notifyQueries(-2099827919, {
          database.saatvaDatabaseQueries.selectAllDevices +
    database.saatvaDatabaseQueries.selectActiveDevices +
    database.saatvaDatabaseQueries.selectSyncState +
    database.saatvaDatabaseQueries.selectOnboarding +
    database.saatvaDatabaseQueries.selectConversationParticipantDevices +
    database.saatvaDatabaseQueries.selectDeviceById
        })
  }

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
    // This is a plain INSERT, unlike the other inserts here: a row that breaks a unique constraint
    // raises an error instead of being replaced.
    driver.execute(-255391737, """
        |INSERT INTO calls (
        |    call_id, type, initiator_device_id, started_at, connected_at, ended_at,
        |    end_reason, recording_ref_id, transcript_ref_id, summary_ref_id,
        |    metadata_ice_servers, metadata_sfu_endpoint, metadata_e2ee_key_fingerprint,
        |    metadata_avg_latency_ms, metadata_packet_loss_percent, metadata_jitter_ms
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 16) {
      bindString(0, call_id)
      bindLong(1, type)
      bindString(2, initiator_device_id)
      bindLong(3, started_at)
      // A null connected_at or ended_at is stored as SQL NULL.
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
    }
    notifyQueries(-255391737,
        {database.saatvaDatabaseQueries.selectCallById +
    database.saatvaDatabaseQueries.selectRecentCalls +
    database.saatvaDatabaseQueries.selectAllCalls})
  }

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
    // If no row has this call_id, the UPDATE changes nothing and raises no error.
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
      // SET placeholders come first, so call_id is bound last at index 15, after the fourteen SET
      // values.
      bindLong(0, type)
      bindString(1, initiator_device_id)
      bindLong(2, started_at)
      bindLong(3, connected_at)
      bindLong(4, ended_at)
      bindLong(5, end_reason)
      bindString(6, recording_ref_id)
      bindString(7, transcript_ref_id)
      bindString(8, summary_ref_id)
      bindString(9, metadata_ice_servers)
      bindString(10, metadata_sfu_endpoint)
      bindString(11, metadata_e2ee_key_fingerprint)
      bindDouble(12, metadata_avg_latency_ms)
      bindDouble(13, metadata_packet_loss_percent)
      bindDouble(14, metadata_jitter_ms)
      bindString(15, call_id)
    }
    notifyQueries(-1517488617,
        {database.saatvaDatabaseQueries.selectCallById +
    database.saatvaDatabaseQueries.selectRecentCalls +
    database.saatvaDatabaseQueries.selectAllCalls})
  }

  override fun deleteCall(call_id: kotlin.String) {
    driver.execute(543031801, """DELETE FROM calls WHERE call_id = ?""", 1) {
          bindString(0, call_id)
        }
    // Deleting a call also refreshes the storage and participant queries, which insert and update
    // leave alone.
    notifyQueries(543031801, {
          database.saatvaDatabaseQueries.selectCallById +
    database.saatvaDatabaseQueries.selectRecentCalls +
    database.saatvaDatabaseQueries.selectCallReferenceStorage +
    database.saatvaDatabaseQueries.selectAllCalls +
    database.saatvaDatabaseQueries.selectCallParticipants
        })
  }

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
    // Re-inserting an existing media_id replaces the whole row, including encryption_key and
    // upload_status.
    driver.execute(682137435, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
      bindString(0, media_id)
      bindString(1, conversation_id)
      bindString(2, message_id)
      bindLong(3, type)
      bindString(4, mime_type)
      bindLong(5, size_bytes)
      // The digest is stored as raw bytes (BLOB), not as a hex string.
      bindBytes(6, sha256)
      bindString(7, encrypted_blob_uri)
      bindString(8, thumbnail_uri)
      bindLong(9, width)
      bindLong(10, height)
      bindLong(11, duration_ms)
      bindLong(12, uploaded_at)
      bindLong(13, upload_status)
      bindString(14, encryption_key)
    }
    notifyQueries(682137435,
        {database.saatvaDatabaseQueries.selectMediaByConversation +
    database.saatvaDatabaseQueries.selectMediaById +
    database.saatvaDatabaseQueries.selectMediaByMessage})
  }
}
