package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Write operations that run a statement and then notify the queries that read the affected tables.
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  public override fun wipeQueue() {
    driver.execute(1519486906, """DELETE FROM outbound_queue""", 0)
    // Readers of pending outbound items are refreshed so they see the empty queue.
    notifyQueries(1519486906) { database.saatvaDatabaseQueries.getSelectPendingOutboundQueueItems() }
  }

  public override fun wipeReminders() {
    driver.execute(-867549078, """DELETE FROM reminders""", 0)
  }

  public override fun retireKeyReferences() {
    // With no WHERE clause this marks every key reference initialized, not just one. Readers of
    // getSelectProtectedKeyRef are then told to refresh.
    driver.execute(-1034830692, """UPDATE protected_key_refs SET initialized = 1""", 0)
    notifyQueries(-1034830692) { database.saatvaDatabaseQueries.getSelectProtectedKeyRef() }
  }

  public override fun restoreUser(
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ) {
    // Because of OR IGNORE, an existing user keeps its current values. A new row gets created_at
    // and updated_at of 0.
    driver.execute(1132349993, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at) VALUES (?, ?, ?, 0, 0)""",
        3) {
          // Bind indexes are zero-based and follow the order of the placeholders. Literal values
          // in the SQL take no index.
          bindString(0, user_id)
          bindString(1, phone_number_hash)
          bindString(2, display_name)
        }
    // The notify identifier matches the statement identifier. It names the listeners on queries
    // over users that must re-run.
    notifyQueries(1132349993) { database.saatvaDatabaseQueries.getSelectAccountSettings() + database.saatvaDatabaseQueries.getSelectCurrentPhotoByUserWithDetails() + database.saatvaDatabaseQueries.getSelectParticipantUser() + database.saatvaDatabaseQueries.getBackupUsers() }
  }

  public override fun provisionVerifiedAccount(
    user_id: String,
    mobile_lookup: String,
    created_at: Long,
    updated_at: Long,
    language: Long,
  ) {
    // display_name is a literal empty string, so only five values are bound. An existing user row
    // is left untouched.
    driver.execute(-2137957376, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at,settings_language) VALUES (?,?,'',?,?,?)""",
        5) {
          bindString(0, user_id)
          bindString(1, mobile_lookup)
          bindLong(2, created_at)
          bindLong(3, updated_at)
          bindLong(4, language)
        }
    notifyQueries(-2137957376) { database.saatvaDatabaseQueries.getSelectAccountSettings() + database.saatvaDatabaseQueries.getSelectCurrentPhotoByUserWithDetails() + database.saatvaDatabaseQueries.getSelectParticipantUser() + database.saatvaDatabaseQueries.getBackupUsers() }
  }

  public override fun updateVerifiedMobileLookup(
    mobile_lookup: String,
    updated_at: Long,
    user_id: String,
  ) {
    driver.execute(161879389, """UPDATE users SET phone_number_hash=?,updated_at=? WHERE user_id=?""",
        3) {
          bindString(0, mobile_lookup)
          bindLong(1, updated_at)
          bindString(2, user_id)
        }
    notifyQueries(161879389) { database.saatvaDatabaseQueries.getSelectAccountSettings() + database.saatvaDatabaseQueries.getSelectCurrentPhotoByUserWithDetails() + database.saatvaDatabaseQueries.getSelectParticipantUser() + database.saatvaDatabaseQueries.getBackupUsers() }
  }

  public override fun provisionVerifiedDevice(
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
    sync_history: Long,
    manage_devices: Long,
  ) {
    // Only 12 placeholders fill these 17 columns. The permissions for sending messages, receiving
    // calls and managing contacts are fixed at 1. Recovery change and audit view are fixed at 0.
    // Only sync_history and manage_devices come from the caller.
    driver.execute(-1366145501, """
        |INSERT OR IGNORE INTO devices(device_id,user_id,platform,device_name,identity_key_public,signed_pre_key_public,pre_key_bundle,linked_at,last_active_at,status,
        |permissions_send_messages,permissions_receive_calls,permissions_sync_history,permissions_manage_contacts,permissions_manage_devices,permissions_change_recovery,permissions_view_audit)
        |VALUES (?,?,?,?,?,?,?,?,?,?,1,1,?,1,?,0,0)
        """.trimMargin(), 12) {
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
          bindLong(10, sync_history)
          bindLong(11, manage_devices)
        }
    notifyQueries(-1366145501) { database.saatvaDatabaseQueries.getSelectAllDevices() + database.saatvaDatabaseQueries.getSelectActiveDevices() + database.saatvaDatabaseQueries.getSelectDeviceById() }
  }

  public override fun updateAuthenticatedDevicePermissions(
    device_name: String,
    last_active_at: Long,
    status: Long,
    sync_history: Long,
    manage_devices: Long,
    device_id: String,
    user_id: String,
  ) {
    // Matching on user_id as well as device_id means a device owned by another user is left
    // unchanged, silently. Only two permission columns are updated here.
    driver.execute(-1319325096, """
        |UPDATE devices SET device_name=?,last_active_at=?,status=?,
        |permissions_sync_history=?,permissions_manage_devices=? WHERE device_id=? AND user_id=?
        """.trimMargin(), 7) {
          bindString(0, device_name)
          bindLong(1, last_active_at)
          bindLong(2, status)
          bindLong(3, sync_history)
          bindLong(4, manage_devices)
          bindString(5, device_id)
          bindString(6, user_id)
        }
    notifyQueries(-1319325096) { database.saatvaDatabaseQueries.getSelectAllDevices() + database.saatvaDatabaseQueries.getSelectActiveDevices() + database.saatvaDatabaseQueries.getSelectDeviceById() }
  }

  public override fun putPrivacy(
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
  ) {
    // INSERT OR IGNORE: if the row is already there, it stays as it was. The bound values are then
    // dropped and nothing is overwritten. To change an existing row, call updatePrivacy after
    // this. The three visibilities not passed in start at 2.
    driver.execute(-1121803063, """
        |INSERT OR IGNORE INTO privacy_settings(user_id,last_seen_visibility,read_receipts_enabled,profile_photo_visibility,about_visibility,groups_visibility)
        |VALUES (?, ?, ?, 2, 2, 2)
        """.trimMargin(), 3) {
          bindString(0, user_id)
          bindLong(1, last_seen_visibility)
          bindLong(2, read_receipts_enabled)
        }
    notifyQueries(-1121803063) { database.saatvaDatabaseQueries.getSelectPrivacy() }
  }

  public override fun updatePrivacy(
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    user_id: String,
  ) {
    // This only touches an existing row. If the user has no privacy_settings row, nothing is
    // written and no error is raised.
    driver.execute(459333935, """UPDATE privacy_settings SET last_seen_visibility = ?, read_receipts_enabled = ? WHERE user_id = ?""",
        3) {
          bindLong(0, last_seen_visibility)
          bindLong(1, read_receipts_enabled)
          bindString(2, user_id)
        }
    notifyQueries(459333935) { database.saatvaDatabaseQueries.getSelectPrivacy() }
  }

  public override fun putBlock(
    blocker_user_id: String,
    blocked_user_id: String,
    blocked_at: Long,
  ) {
    // If this conflicts with an existing row, that row is kept, including its original blocked_at.
    driver.execute(-1833262578, """INSERT OR IGNORE INTO blocked_users(blocker_user_id,blocked_user_id,blocked_at) VALUES (?, ?, ?)""",
        3) {
          bindString(0, blocker_user_id)
          bindString(1, blocked_user_id)
          bindLong(2, blocked_at)
        }
    notifyQueries(-1833262578) { database.saatvaDatabaseQueries.getSelectBlock() }
  }

  public override fun removeBlock(blocker_user_id: String, blocked_user_id: String) {
    driver.execute(481795353, """DELETE FROM blocked_users WHERE blocker_user_id = ? AND blocked_user_id = ?""",
        2) {
          bindString(0, blocker_user_id)
          bindString(1, blocked_user_id)
        }
    notifyQueries(481795353) { database.saatvaDatabaseQueries.getSelectBlock() }
  }

  public override fun putReport(
    reporter_user_id: String,
    reported_user_id: String,
    reason: String,
    reported_at: Long,
  ) {
    // This is a plain INSERT, unlike the other inserts here. A constraint conflict raises an error
    // instead of being skipped. No query is notified afterwards.
    driver.execute(-544921645, """INSERT INTO reported_users(reporter_user_id,reported_user_id,reason,reported_at) VALUES (?, ?, ?, ?)""",
        4) {
          bindString(0, reporter_user_id)
          bindString(1, reported_user_id)
          bindString(2, reason)
          bindLong(3, reported_at)
        }
  }

  public override fun ensureProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  ) {
    // If the row already exists, a repeat call leaves its initialized flag as it was.
    driver.execute(1764702612, """INSERT OR IGNORE INTO protected_key_refs(kind, context_id, sender_device_id) VALUES (?, ?, ?)""",
        3) {
          bindString(0, kind)
          bindString(1, context_id)
          bindString(2, sender_device_id)
        }
    notifyQueries(1764702612) { database.saatvaDatabaseQueries.getSelectProtectedKeyRef() }
  }

  public override fun markProtectedKeyRefInitialized(id: Long) {
    // Only the row with this id is marked. Compare retireKeyReferences, which marks them all.
    driver.execute(-812455313, """UPDATE protected_key_refs SET initialized = 1 WHERE id = ?""",
        1) {
          bindLong(0, id)
        }
    notifyQueries(-812455313) { database.saatvaDatabaseQueries.getSelectProtectedKeyRef() }
  }

  public override fun deleteLegacySessionKey(conversation_id: String, sender_device_id: String) {
    driver.execute(-468126803, """DELETE FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?""",
        2) {
          bindString(0, conversation_id)
          bindString(1, sender_device_id)
        }
    notifyQueries(-468126803) { database.saatvaDatabaseQueries.getLegacySessionKeyExists() + database.saatvaDatabaseQueries.getSelectSessionKey() }
  }

  public override fun deleteLegacySenderKey(group_id: String, sender_device_id: String) {
    driver.execute(-36537434, """DELETE FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?""",
        2) {
          bindString(0, group_id)
          bindString(1, sender_device_id)
        }
    notifyQueries(-36537434) { database.saatvaDatabaseQueries.getLegacySenderKeyExists() + database.saatvaDatabaseQueries.getSelectSenderKey() }
  }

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
          bindString(0, call_id)
          bindString(1, user_id)
          bindString(2, device_id)
          // joined_at and left_at may be null. bindLong then stores SQL NULL.
          bindLong(3, joined_at)
          bindLong(4, left_at)
          bindLong(5, role)
          bindLong(6, media_state)
          bindLong(7, position)
        }
    notifyQueries(-251194196) { database.saatvaDatabaseQueries.getSelectCallParticipants() }
  }

  public override fun deleteCallParticipants(call_id: String) {
    // This removes every participant of the call, whatever their user or device.
    driver.execute(-1751048135, """DELETE FROM call_participants WHERE call_id = ?""", 1) {
          bindString(0, call_id)
        }
    notifyQueries(-1751048135) { database.saatvaDatabaseQueries.getSelectCallParticipants() }
  }
}
