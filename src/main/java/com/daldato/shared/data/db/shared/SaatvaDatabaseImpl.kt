/*
 * Builds the SQLDelight database on a caller-supplied SqlDriver and defines its version-1 schema.
 * The two KClass extensions are the entry points. `schema` hands the Schema object to whatever
 * opens the driver, so `create` can run on a fresh database. `newInstance` wraps the driver in
 * SaatvaDatabaseImpl. That class is a TransacterImpl, and its query object is built with `this` as
 * transacter and the same driver, so queries and transactions share one context. The tables from
 * `create` must exist before any query runs, and `migrate` does nothing, so the schema stays at
 * version 1.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Lets callers reach the schema through SaatvaDatabase::class without naming the internal
 * implementation class; every read returns the same Schema object.
 */
@Suppress("TestFunctionName")
public val KClass<SaatvaDatabase>.schema: SqlDriver.Schema
  get() = SaatvaDatabaseImpl.Schema

/**
 * Each call builds a new SaatvaDatabaseImpl over the given driver; nothing here opens the driver
 * or runs `create`, so the tables are expected to exist already.
 */
@Suppress("TestFunctionName", "FunctionName")
public fun KClass<SaatvaDatabase>.newInstance(driver: SqlDriver): SaatvaDatabase =
    SaatvaDatabaseImpl(driver)

/**
 * The driver goes to TransacterImpl for transaction handling and is also passed on to the queries,
 * so both act through the same driver.
 */
internal class SaatvaDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabase {
  // Built once at construction with this instance as its transacter, so queries issued inside a
  // transaction opened on the database take part in it.
  public override val saatvaDatabaseQueries: SaatvaDatabaseQueriesImpl =
      SaatvaDatabaseQueriesImpl(this, driver)

  /**
   * Column order in each table is the order the row classes and the SELECT * mappers read. The
   * messages_fts table is kept in step with the cached plaintext by the three triggers; INSERT OR
   * REPLACE fires no delete trigger, so the insert trigger drops the old entry first. Deleting a
   * conversation, message, device, call, backup or user removes the rows that hang off it, as the
   * deletes' notify lists expect, whatever the connection's foreign_keys setting.
   */
  public object Schema : SqlDriver.Schema {
    // Must rise together with real steps in `migrate`; `create` only builds a new database and
    // does not upgrade an existing one.
    public override val version: Int
      get() = 1

    // Statements run in the order listed, one `execute` each, with a null identifier so none is
    // cached and 0 bound parameters. Nothing here wraps them in a transaction. SQLite resolves the
    // tables named in a trigger body when the trigger fires rather than when it is created, which
    // is why messages_fts_delete can name media_refs before that table exists.
    public override fun create(driver: SqlDriver): Unit {
      // Holds the profile plus flattened settings_* columns, with flags stored as INTEGER. A row
      // that omits them gets settings_language 1, notifications, call notifications and media
      // auto-download on, contact discovery, backup and reduced motion off, and theme 'system'.
      driver.execute(null, """
          |CREATE TABLE users (
          |  user_id TEXT NOT NULL PRIMARY KEY,
          |  phone_number_hash TEXT NOT NULL,
          |  username TEXT,
          |  display_name TEXT NOT NULL,
          |  avatar_uri TEXT,
          |  created_at INTEGER NOT NULL,
          |  updated_at INTEGER NOT NULL,
          |  status INTEGER NOT NULL DEFAULT 0,
          |  settings_language INTEGER NOT NULL DEFAULT 1,
          |  settings_notifications_enabled INTEGER NOT NULL DEFAULT 1,
          |  settings_media_auto_download INTEGER NOT NULL DEFAULT 1,
          |  settings_disappearing_timer_seconds INTEGER,
          |  settings_theme TEXT NOT NULL DEFAULT 'system',
          |  my_thought TEXT,
          |  profile_updated_at INTEGER NOT NULL DEFAULT 0,
          |  settings_contact_discovery_enabled INTEGER NOT NULL DEFAULT 0,
          |  settings_call_notifications_enabled INTEGER NOT NULL DEFAULT 1,
          |  settings_backup_enabled INTEGER NOT NULL DEFAULT 0,
          |  settings_reduced_motion INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // last_message_id is plain text with no reference or trigger behind it, so deleting that
      // message leaves the value as is. unread_count, pinned and archived start at 0.
      driver.execute(null, """
          |CREATE TABLE conversations (
          |  conversation_id TEXT NOT NULL PRIMARY KEY,
          |  type INTEGER NOT NULL,
          |  title TEXT,
          |  avatar_uri TEXT,
          |  created_at INTEGER NOT NULL,
          |  updated_at INTEGER NOT NULL,
          |  created_by TEXT NOT NULL,
          |  last_message_id TEXT,
          |  unread_count INTEGER NOT NULL DEFAULT 0,
          |  pinned INTEGER NOT NULL DEFAULT 0,
          |  archived INTEGER NOT NULL DEFAULT 0,
          |  draft TEXT,
          |  settings_disappearing_timer_seconds INTEGER,
          |  settings_mute_until INTEGER,
          |  settings_notifications_enabled INTEGER NOT NULL DEFAULT 1,
          |  settings_save_media_to_gallery INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // The composite key allows one row per user per conversation. position is NOT NULL with no
      // default, so every insert must supply it.
      driver.execute(null, """
          |CREATE TABLE conversation_participants (
          |  conversation_id TEXT NOT NULL,
          |  user_id TEXT NOT NULL,
          |  role INTEGER NOT NULL,
          |  joined_at INTEGER NOT NULL,
          |  invited_by TEXT,
          |  position INTEGER NOT NULL,
          |  PRIMARY KEY (conversation_id, user_id)
          |)
          """.trimMargin(), 0)
      // One row per device of a participant. It is cleared by conversations_delete and by
      // devices_delete, which also covers user deletion through the user's devices.
      driver.execute(null, """
          |CREATE TABLE conversation_participant_devices (
          |  conversation_id TEXT NOT NULL,
          |  user_id TEXT NOT NULL,
          |  device_id TEXT NOT NULL,
          |  position INTEGER NOT NULL,
          |  PRIMARY KEY (conversation_id, user_id, device_id)
          |)
          """.trimMargin(), 0)
      // envelope is required, while the plaintext_cache_* columns may be NULL; only
      // plaintext_cache_content feeds the full-text table. The text defaults, '{}' for reactions
      // and '[]' for the metadata lists, let an insert omit those columns.
      driver.execute(null, """
          |CREATE TABLE messages (
          |  message_id TEXT NOT NULL PRIMARY KEY,
          |  conversation_id TEXT NOT NULL,
          |  sender_device_id TEXT NOT NULL,
          |  sent_at INTEGER NOT NULL,
          |  received_at INTEGER NOT NULL,
          |  envelope BLOB NOT NULL,
          |  plaintext_cache_content TEXT,
          |  plaintext_cache_media_refs TEXT,
          |  plaintext_cache_encrypted_with TEXT,
          |  type INTEGER NOT NULL,
          |  status INTEGER NOT NULL,
          |  reply_to TEXT,
          |  edit_revision INTEGER NOT NULL DEFAULT 0,
          |  disappearing_timer_seconds INTEGER,
          |  deleted_at INTEGER,
          |  deleted_scope INTEGER,
          |  synced INTEGER NOT NULL DEFAULT 0,
          |  reactions TEXT NOT NULL DEFAULT '{}',
          |  metadata_mentions TEXT NOT NULL DEFAULT '[]',
          |  metadata_links TEXT NOT NULL DEFAULT '[]',
          |  metadata_hashtags TEXT NOT NULL DEFAULT '[]',
          |  metadata_language_hints TEXT NOT NULL DEFAULT '[]'
          |)
          """.trimMargin(), 0)
      // Covers per-conversation reads ordered by sent_at, and also the conversation_id delete in
      // conversations_delete.
      driver.execute(null,
          "CREATE INDEX messages_conversation ON messages(conversation_id, sent_at)", 0)
      // An fts4 table copying message_id, conversation_id and the cached text. It has no key of
      // its own, so each trigger first deletes by message_id to keep at most one entry per
      // message.
      driver.execute(null,
          "CREATE VIRTUAL TABLE messages_fts USING fts4(message_id, conversation_id, content)", 0)
      // Example: a message inserted with plaintext_cache_content NULL gets no fts entry, because
      // the SELECT ... WHERE form inserts zero rows instead of inserting a NULL.
      driver.execute(null, """
          |CREATE TRIGGER messages_fts_insert AFTER INSERT ON messages BEGIN
          |  DELETE FROM messages_fts WHERE message_id = new.message_id;
          |  INSERT INTO messages_fts(message_id, conversation_id, content)
          |  SELECT new.message_id, new.conversation_id, new.plaintext_cache_content
          |  WHERE new.plaintext_cache_content IS NOT NULL;
          |END
          """.trimMargin(), 0)
      // Fires on any column update, not just the text, so a status change also rewrites the fts
      // entry. Setting the text to NULL removes the entry. Deleting by old.message_id also covers
      // an update that changes the message_id.
      driver.execute(null, """
          |CREATE TRIGGER messages_fts_update AFTER UPDATE ON messages BEGIN
          |  DELETE FROM messages_fts WHERE message_id = old.message_id;
          |  INSERT INTO messages_fts(message_id, conversation_id, content)
          |  SELECT new.message_id, new.conversation_id, new.plaintext_cache_content
          |  WHERE new.plaintext_cache_content IS NOT NULL;
          |END
          """.trimMargin(), 0)
      // Also removes media_refs linked to the message. Because conversations_delete deletes
      // messages first, this trigger runs once per message when a conversation is deleted.
      driver.execute(null, """
          |CREATE TRIGGER messages_fts_delete AFTER DELETE ON messages BEGIN
          |  DELETE FROM messages_fts WHERE message_id = old.message_id;
          |  DELETE FROM media_refs WHERE message_id = old.message_id;
          |END
          """.trimMargin(), 0)
      // One expiry row per message; expired_at stays NULL until a later update sets it.
      driver.execute(null, """
          |CREATE TABLE message_expiry (
          |  message_id TEXT NOT NULL PRIMARY KEY,
          |  peer_device_id TEXT NOT NULL,
          |  expires_at INTEGER NOT NULL,
          |  expired_at INTEGER
          |)
          """.trimMargin(), 0)
      // Indexes rows by expires_at for scans that look for due entries.
      driver.execute(null, "CREATE INDEX message_expiry_due ON message_expiry(expires_at)", 0)
      // message_id may be NULL for media not tied to a message. Such rows are not matched by
      // messages_fts_delete and are removed only when their conversation is deleted.
      driver.execute(null, """
          |CREATE TABLE media_refs (
          |  media_id TEXT NOT NULL PRIMARY KEY,
          |  conversation_id TEXT NOT NULL,
          |  message_id TEXT,
          |  type INTEGER NOT NULL,
          |  mime_type TEXT NOT NULL,
          |  size_bytes INTEGER NOT NULL,
          |  sha256 BLOB NOT NULL,
          |  encrypted_blob_uri TEXT NOT NULL,
          |  thumbnail_uri TEXT,
          |  width INTEGER,
          |  height INTEGER,
          |  duration_ms INTEGER,
          |  uploaded_at INTEGER NOT NULL,
          |  upload_status INTEGER NOT NULL,
          |  encryption_key TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Serves the conversation_id delete in conversations_delete as well as per-conversation
      // lookups.
      driver.execute(null, "CREATE INDEX media_refs_conversation ON media_refs(conversation_id)", 0)
      // Serves the per-message media delete run by messages_fts_delete.
      driver.execute(null, "CREATE INDEX media_refs_message ON media_refs(message_id)", 0)
      // contact_user_id and phone_hash are both nullable, so a contact row can exist without being
      // linked to a user; blocked and favorite default to 0.
      driver.execute(null, """
          |CREATE TABLE contacts (
          |  contact_id TEXT NOT NULL PRIMARY KEY,
          |  owner_user_id TEXT NOT NULL,
          |  contact_user_id TEXT,
          |  phone_hash TEXT,
          |  display_name TEXT NOT NULL,
          |  avatar_uri TEXT,
          |  added_at INTEGER NOT NULL,
          |  source INTEGER NOT NULL,
          |  blocked INTEGER NOT NULL DEFAULT 0,
          |  favorite INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // The leading owner_user_id column serves the owner delete in users_delete; the second
      // column narrows a lookup to one contact of an owner.
      driver.execute(null,
          "CREATE INDEX contacts_owner ON contacts(owner_user_id, contact_user_id)", 0)
      // The composite key makes each blocker/blocked pair unique. users_delete removes only the
      // rows where the deleted user is the blocker.
      driver.execute(null, """
          |CREATE TABLE blocked_users (
          |  blocker_user_id TEXT NOT NULL,
          |  blocked_user_id TEXT NOT NULL,
          |  blocked_at INTEGER NOT NULL,
          |  PRIMARY KEY (blocker_user_id, blocked_user_id)
          |)
          """.trimMargin(), 0)
      // There is no declared key, so the same reporter can store several reports of the same user;
      // status starts at 0.
      driver.execute(null, """
          |CREATE TABLE reported_users (
          |  reporter_user_id TEXT NOT NULL,
          |  reported_user_id TEXT NOT NULL,
          |  reason TEXT NOT NULL,
          |  reported_at INTEGER NOT NULL,
          |  status INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Public key material plus seven permission flags. None of the flags has a default, so every
      // insert must supply all seven.
      driver.execute(null, """
          |CREATE TABLE devices (
          |  device_id TEXT NOT NULL PRIMARY KEY,
          |  user_id TEXT NOT NULL,
          |  platform INTEGER NOT NULL,
          |  device_name TEXT NOT NULL,
          |  identity_key_public TEXT NOT NULL,
          |  signed_pre_key_public TEXT NOT NULL,
          |  pre_key_bundle TEXT NOT NULL,
          |  linked_at INTEGER NOT NULL,
          |  last_active_at INTEGER NOT NULL,
          |  status INTEGER NOT NULL,
          |  permissions_send_messages INTEGER NOT NULL,
          |  permissions_receive_calls INTEGER NOT NULL,
          |  permissions_sync_history INTEGER NOT NULL,
          |  permissions_manage_contacts INTEGER NOT NULL,
          |  permissions_manage_devices INTEGER NOT NULL,
          |  permissions_change_recovery INTEGER NOT NULL,
          |  permissions_view_audit INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // At most one row per user. The visibility fields and read_receipts_enabled have no default
      // and must be given, while disappearing_messages_default may be NULL.
      driver.execute(null, """
          |CREATE TABLE privacy_settings (
          |  user_id TEXT NOT NULL PRIMARY KEY,
          |  last_seen_visibility INTEGER NOT NULL,
          |  read_receipts_enabled INTEGER NOT NULL,
          |  profile_photo_visibility INTEGER NOT NULL,
          |  about_visibility INTEGER NOT NULL,
          |  groups_visibility INTEGER NOT NULL,
          |  disappearing_messages_default INTEGER,
          |  fingerprint_lock_enabled INTEGER NOT NULL DEFAULT 0,
          |  two_step_verification_enabled INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // end_reason has no default and must be given on insert, while connected_at, ended_at, the
      // ref ids and the REAL quality metrics may be NULL.
      driver.execute(null, """
          |CREATE TABLE calls (
          |  call_id TEXT NOT NULL PRIMARY KEY,
          |  type INTEGER NOT NULL,
          |  initiator_device_id TEXT NOT NULL,
          |  started_at INTEGER NOT NULL,
          |  connected_at INTEGER,
          |  ended_at INTEGER,
          |  end_reason INTEGER NOT NULL,
          |  recording_ref_id TEXT,
          |  transcript_ref_id TEXT,
          |  summary_ref_id TEXT,
          |  metadata_ice_servers TEXT NOT NULL,
          |  metadata_sfu_endpoint TEXT,
          |  metadata_e2ee_key_fingerprint TEXT,
          |  metadata_avg_latency_ms REAL,
          |  metadata_packet_loss_percent REAL,
          |  metadata_jitter_ms REAL
          |)
          """.trimMargin(), 0)
      // One row per user device in a call. Rows are removed with their call by calls_delete and
      // per user by users_delete.
      driver.execute(null, """
          |CREATE TABLE call_participants (
          |  call_id TEXT NOT NULL,
          |  user_id TEXT NOT NULL,
          |  device_id TEXT NOT NULL,
          |  joined_at INTEGER,
          |  left_at INTEGER,
          |  role INTEGER NOT NULL,
          |  media_state INTEGER NOT NULL,
          |  position INTEGER NOT NULL,
          |  PRIMARY KEY (call_id, user_id, device_id)
          |)
          """.trimMargin(), 0)
      // The call_id key allows at most one storage_key per call; the row is removed by
      // calls_delete.
      driver.execute(null, """
          |CREATE TABLE call_reference_storage (
          |  call_id TEXT NOT NULL PRIMARY KEY,
          |  storage_key TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // participants is a single TEXT column, so the whole participant list is held in one value;
      // every column is required.
      driver.execute(null, """
          |CREATE TABLE recording_refs (
          |  recording_id TEXT NOT NULL PRIMARY KEY,
          |  call_id TEXT NOT NULL,
          |  consent_proof TEXT NOT NULL,
          |  encrypted_uri TEXT NOT NULL,
          |  duration_ms INTEGER NOT NULL,
          |  format TEXT NOT NULL,
          |  created_at INTEGER NOT NULL,
          |  participants TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // source_id and source_type identify the transcribed item with no key to it. Diarization
      // speakers and segments are also kept here as TEXT, besides the per-segment rows in
      // transcript_segments.
      driver.execute(null, """
          |CREATE TABLE transcript_refs (
          |  transcript_id TEXT NOT NULL PRIMARY KEY,
          |  source_id TEXT NOT NULL,
          |  source_type TEXT NOT NULL,
          |  language INTEGER NOT NULL,
          |  full_text TEXT NOT NULL,
          |  diarization_speakers TEXT NOT NULL,
          |  diarization_segments TEXT NOT NULL,
          |  created_at INTEGER NOT NULL,
          |  engine TEXT NOT NULL,
          |  editable INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // Segments are keyed within their transcript. start_ms and end_ms are stored as given, with
      // no check between them.
      driver.execute(null, """
          |CREATE TABLE transcript_segments (
          |  transcript_id TEXT NOT NULL,
          |  segment_id TEXT NOT NULL,
          |  start_ms INTEGER NOT NULL,
          |  end_ms INTEGER NOT NULL,
          |  speaker_id TEXT,
          |  speaker_name TEXT,
          |  text TEXT NOT NULL,
          |  confidence REAL NOT NULL,
          |  language INTEGER NOT NULL,
          |  PRIMARY KEY (transcript_id, segment_id)
          |)
          """.trimMargin(), 0)
      // source_ids holds several ids in one TEXT value; confidence is REAL and every column is
      // required.
      driver.execute(null, """
          |CREATE TABLE summary_refs (
          |  summary_id TEXT NOT NULL PRIMARY KEY,
          |  source_ids TEXT NOT NULL,
          |  content TEXT NOT NULL,
          |  confidence REAL NOT NULL,
          |  model_version TEXT NOT NULL,
          |  mode INTEGER NOT NULL,
          |  created_at INTEGER NOT NULL,
          |  origin INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // One ratchet state per (conversation, sender device) pair, so a second plain insert for the
      // same pair conflicts on the key. All key and chain fields are BLOBs and the counters
      // INTEGERs, none nullable; conversations_delete removes the rows.
      driver.execute(null, """
          |CREATE TABLE session_keys (
          |  conversation_id TEXT NOT NULL,
          |  sender_device_id TEXT NOT NULL,
          |  session_id TEXT NOT NULL,
          |  sender_device_id_key TEXT NOT NULL,
          |  recipient_device_id TEXT NOT NULL,
          |  root_key BLOB NOT NULL,
          |  chain_key_send BLOB NOT NULL,
          |  chain_key_receive BLOB NOT NULL,
          |  ratchet_key_pair_send_public BLOB NOT NULL,
          |  ratchet_key_pair_send_private BLOB NOT NULL,
          |  ratchet_key_pair_receive_public BLOB NOT NULL,
          |  ratchet_key_pair_receive_private BLOB NOT NULL,
          |  message_number_send INTEGER NOT NULL,
          |  message_number_receive INTEGER NOT NULL,
          |  previous_counter INTEGER NOT NULL,
          |  PRIMARY KEY (conversation_id, sender_device_id)
          |)
          """.trimMargin(), 0)
      // Keyed by group and sender device. conversations_delete clears rows whose group_id equals
      // the deleted conversation_id.
      driver.execute(null, """
          |CREATE TABLE group_sender_keys (
          |  group_id TEXT NOT NULL,
          |  sender_device_id TEXT NOT NULL,
          |  key_id INTEGER NOT NULL,
          |  chain_key BLOB NOT NULL,
          |  signature_key_pair_public BLOB NOT NULL,
          |  signature_key_pair_private BLOB NOT NULL,
          |  PRIMARY KEY (group_id, sender_device_id)
          |)
          """.trimMargin(), 0)
      // One key blob per purpose string.
      driver.execute(null, """
          |CREATE TABLE identity_keys (
          |  purpose TEXT NOT NULL PRIMARY KEY,
          |  key_material BLOB NOT NULL
          |)
          """.trimMargin(), 0)
      // AUTOINCREMENT keeps ids of deleted rows from being reused. purpose is UNIQUE, and a new
      // row starts at generation 1 with status 'LIVE'.
      driver.execute(null, """
          |CREATE TABLE protected_identity_refs (
          |  id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  purpose TEXT NOT NULL UNIQUE,
          |  generation INTEGER NOT NULL DEFAULT 1,
          |  status TEXT NOT NULL DEFAULT 'LIVE'
          |)
          """.trimMargin(), 0)
      // The UNIQUE triple allows one row per (kind, context_id, sender_device_id); initialized
      // starts at 0.
      driver.execute(null, """
          |CREATE TABLE protected_key_refs (
          |  id INTEGER PRIMARY KEY AUTOINCREMENT,
          |  kind TEXT NOT NULL,
          |  context_id TEXT NOT NULL,
          |  sender_device_id TEXT NOT NULL,
          |  initialized INTEGER NOT NULL DEFAULT 0,
          |  UNIQUE (kind, context_id, sender_device_id)
          |)
          """.trimMargin(), 0)
      // One sync state per device and conversation, removed by both conversations_delete and
      // devices_delete.
      driver.execute(null, """
          |CREATE TABLE sync_states (
          |  device_id TEXT NOT NULL,
          |  conversation_id TEXT NOT NULL,
          |  merkle_root BLOB NOT NULL,
          |  vector_clock TEXT NOT NULL,
          |  last_synced_at INTEGER NOT NULL,
          |  pending_operations TEXT NOT NULL,
          |  PRIMARY KEY (device_id, conversation_id)
          |)
          """.trimMargin(), 0)
      // payload is the only nullable column; acknowledged_by holds its list of acknowledgers in
      // one TEXT value.
      driver.execute(null, """
          |CREATE TABLE sync_operations (
          |  operation_id TEXT NOT NULL PRIMARY KEY,
          |  type INTEGER NOT NULL,
          |  target_id TEXT NOT NULL,
          |  payload BLOB,
          |  timestamp INTEGER NOT NULL,
          |  acknowledged_by TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // attempts and next_retry_at have no defaults, so the enqueuing insert must set both.
      driver.execute(null, """
          |CREATE TABLE outbound_queue (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  payload BLOB NOT NULL,
          |  attempts INTEGER NOT NULL,
          |  next_retry_at INTEGER NOT NULL,
          |  created_at INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // Orders queue rows by next_retry_at for picking entries whose retry time has come.
      driver.execute(null, "CREATE INDEX outbound_queue_due ON outbound_queue(next_retry_at)", 0)
      // One row per document_key. effective_on is TEXT, unlike the INTEGER timestamps elsewhere,
      // while revision and minimum_revision are integers.
      driver.execute(null, """
          |CREATE TABLE legal_document_versions (
          |  document_key TEXT NOT NULL PRIMARY KEY,
          |  document_id TEXT NOT NULL,
          |  revision INTEGER NOT NULL,
          |  version TEXT NOT NULL,
          |  effective_on TEXT NOT NULL,
          |  public_url TEXT NOT NULL,
          |  locale TEXT NOT NULL,
          |  explicit_acceptance_required INTEGER NOT NULL,
          |  acknowledgement_required INTEGER NOT NULL,
          |  minimum_revision INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // revoked_at stays NULL until a revocation is recorded. record_type defaults to
      // 'CAPABILITY', and the legal_* and application_version columns are nullable.
      driver.execute(null, """
          |CREATE TABLE consent_records (
          |  consent_id TEXT NOT NULL PRIMARY KEY,
          |  user_id TEXT NOT NULL,
          |  capability TEXT NOT NULL,
          |  mode INTEGER NOT NULL,
          |  data_categories TEXT NOT NULL,
          |  granted_at INTEGER NOT NULL,
          |  revoked_at INTEGER,
          |  policy_version INTEGER NOT NULL,
          |  record_type TEXT NOT NULL DEFAULT 'CAPABILITY',
          |  legal_document_key TEXT,
          |  legal_action TEXT,
          |  application_version TEXT
          |)
          """.trimMargin(), 0)
      // otp_verified_at is the only required timestamp; the later step columns may be NULL. Rows
      // are removed by devices_delete and users_delete.
      driver.execute(null, """
          |CREATE TABLE onboarding_progress (
          |  user_id TEXT NOT NULL,
          |  device_id TEXT NOT NULL,
          |  otp_verified_at INTEGER NOT NULL,
          |  profile_completed_at INTEGER,
          |  setup_choice TEXT,
          |  setup_completed_at INTEGER,
          |  completed_at INTEGER,
          |  PRIMARY KEY (user_id, device_id)
          |)
          """.trimMargin(), 0)
      // Keyed per user and photo. sha256 is TEXT here, unlike the BLOB sha256 columns in
      // media_refs and backup_files.
      driver.execute(null, """
          |CREATE TABLE profile_photos (
          |  user_id TEXT NOT NULL,
          |  photo_id TEXT NOT NULL,
          |  attachment_id TEXT NOT NULL,
          |  mime_type TEXT NOT NULL,
          |  size_bytes INTEGER NOT NULL,
          |  sha256 TEXT NOT NULL,
          |  uploaded_at INTEGER NOT NULL,
          |  is_current INTEGER NOT NULL,
          |  PRIMARY KEY (user_id, photo_id)
          |)
          """.trimMargin(), 0)
      // There is no key, so any number of action rows can be kept per photo.
      driver.execute(null, """
          |CREATE TABLE profile_photo_history (
          |  user_id TEXT NOT NULL,
          |  photo_id TEXT NOT NULL,
          |  attachment_id TEXT NOT NULL,
          |  action TEXT NOT NULL,
          |  performed_at INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // owner_user_id and created_by are separate required columns.
      driver.execute(null, """
          |CREATE TABLE communities (
          |  community_id TEXT NOT NULL PRIMARY KEY,
          |  name TEXT NOT NULL,
          |  description TEXT,
          |  avatar_uri TEXT,
          |  created_at INTEGER NOT NULL,
          |  updated_at INTEGER NOT NULL,
          |  created_by TEXT NOT NULL,
          |  owner_user_id TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // The composite key allows one membership per user per community.
      driver.execute(null, """
          |CREATE TABLE community_members (
          |  community_id TEXT NOT NULL,
          |  user_id TEXT NOT NULL,
          |  role INTEGER NOT NULL,
          |  joined_at INTEGER NOT NULL,
          |  invited_by TEXT,
          |  PRIMARY KEY (community_id, user_id)
          |)
          """.trimMargin(), 0)
      // Keyed by community and subgroup id.
      driver.execute(null, """
          |CREATE TABLE community_subgroups (
          |  community_id TEXT NOT NULL,
          |  subgroup_id TEXT NOT NULL,
          |  visibility INTEGER NOT NULL,
          |  PRIMARY KEY (community_id, subgroup_id)
          |)
          """.trimMargin(), 0)
      // conversation_id, source_message_id and due_at are optional, so a reminder need not point
      // at a message or have a due time.
      driver.execute(null, """
          |CREATE TABLE reminders (
          |  reminder_id TEXT NOT NULL PRIMARY KEY,
          |  user_id TEXT NOT NULL,
          |  conversation_id TEXT,
          |  source_message_id TEXT,
          |  content TEXT NOT NULL,
          |  due_at INTEGER,
          |  created_at INTEGER NOT NULL,
          |  completed_at INTEGER,
          |  status INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // Deleting a row fires backup_metadata_delete, which clears its blob ref and file rows.
      driver.execute(null, """
          |CREATE TABLE backup_metadata (
          |  backup_id TEXT NOT NULL PRIMARY KEY,
          |  created_at INTEGER NOT NULL,
          |  device_id TEXT NOT NULL,
          |  size_bytes INTEGER NOT NULL,
          |  version INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // The backup_id key allows one blob_ref per backup.
      driver.execute(null, """
          |CREATE TABLE backup_blob_refs (
          |  backup_id TEXT NOT NULL PRIMARY KEY,
          |  blob_ref TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // One row per file path within a backup.
      driver.execute(null, """
          |CREATE TABLE backup_files (
          |  backup_id TEXT NOT NULL,
          |  path TEXT NOT NULL,
          |  size INTEGER NOT NULL,
          |  sha256 BLOB NOT NULL,
          |  PRIMARY KEY (backup_id, path)
          |)
          """.trimMargin(), 0)
      // The key on (kind, reference) prevents the same job from being stored twice.
      driver.execute(null, """
          |CREATE TABLE retention_jobs (
          |  kind TEXT NOT NULL,
          |  reference TEXT NOT NULL,
          |  PRIMARY KEY (kind, reference)
          |)
          """.trimMargin(), 0)
      // id is INTEGER PRIMARY KEY and so aliases the rowid; sql_complete starts at 0.
      driver.execute(null, """
          |CREATE TABLE restore_progress (
          |  id INTEGER NOT NULL PRIMARY KEY,
          |  reference TEXT NOT NULL,
          |  sql_complete INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // Deleting messages first fires messages_fts_delete for each one, clearing its fts entry and
      // message-linked media. The media_refs delete that follows then reaches media with a NULL
      // message_id. Participants, sync state, session keys and sender keys for the conversation go
      // as well.
      driver.execute(null, """
          |CREATE TRIGGER conversations_delete AFTER DELETE ON conversations BEGIN
          |  DELETE FROM messages WHERE conversation_id = old.conversation_id;
          |  DELETE FROM media_refs WHERE conversation_id = old.conversation_id;
          |  DELETE FROM conversation_participant_devices WHERE conversation_id = old.conversation_id;
          |  DELETE FROM conversation_participants WHERE conversation_id = old.conversation_id;
          |  DELETE FROM sync_states WHERE conversation_id = old.conversation_id;
          |  DELETE FROM session_keys WHERE conversation_id = old.conversation_id;
          |  DELETE FROM group_sender_keys WHERE group_id = old.conversation_id;
          |END
          """.trimMargin(), 0)
      // Also fires when users_delete removes a user's devices, so a user deletion reaches
      // sync_states and participant-device rows through this trigger.
      driver.execute(null, """
          |CREATE TRIGGER devices_delete AFTER DELETE ON devices BEGIN
          |  DELETE FROM sync_states WHERE device_id = old.device_id;
          |  DELETE FROM onboarding_progress WHERE device_id = old.device_id;
          |  DELETE FROM conversation_participant_devices WHERE device_id = old.device_id;
          |END
          """.trimMargin(), 0)
      // Clears the call's participant rows and its stored storage key.
      driver.execute(null, """
          |CREATE TRIGGER calls_delete AFTER DELETE ON calls BEGIN
          |  DELETE FROM call_participants WHERE call_id = old.call_id;
          |  DELETE FROM call_reference_storage WHERE call_id = old.call_id;
          |END
          """.trimMargin(), 0)
      // Removes the blob ref and the per-file rows belonging to the deleted backup.
      driver.execute(null, """
          |CREATE TRIGGER backup_metadata_delete AFTER DELETE ON backup_metadata BEGIN
          |  DELETE FROM backup_blob_refs WHERE backup_id = old.backup_id;
          |  DELETE FROM backup_files WHERE backup_id = old.backup_id;
          |END
          """.trimMargin(), 0)
      // The devices delete fires devices_delete for each device, so sync states, onboarding and
      // participant-device rows of those devices are removed too. Only rows where the user is the
      // owner, blocker or participant are removed here; rows naming the user in other roles stay.
      driver.execute(null, """
          |CREATE TRIGGER users_delete AFTER DELETE ON users BEGIN
          |  DELETE FROM devices WHERE user_id = old.user_id;
          |  DELETE FROM privacy_settings WHERE user_id = old.user_id;
          |  DELETE FROM profile_photos WHERE user_id = old.user_id;
          |  DELETE FROM consent_records WHERE user_id = old.user_id;
          |  DELETE FROM contacts WHERE owner_user_id = old.user_id;
          |  DELETE FROM blocked_users WHERE blocker_user_id = old.user_id;
          |  DELETE FROM onboarding_progress WHERE user_id = old.user_id;
          |  DELETE FROM conversation_participants WHERE user_id = old.user_id;
          |  DELETE FROM call_participants WHERE user_id = old.user_id;
          |END
          """.trimMargin(), 0)
    }

    // The body is empty, so no statement runs for any version pair. Any change to the tables in
    // `create` needs matching steps here along with a higher `version`.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int,
    ): Unit {
    }
  }
}
