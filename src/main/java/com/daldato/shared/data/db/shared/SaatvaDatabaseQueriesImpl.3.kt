package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Backup_metadata
import com.daldato.shared.data.db.Consent_records
import com.daldato.shared.data.db.Conversation_participant_devices
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Group_sender_keys
import com.daldato.shared.data.db.Identity_keys
import com.daldato.shared.data.db.Legal_document_versions
import com.daldato.shared.data.db.Onboarding_progress
import com.daldato.shared.data.db.Protected_identity_refs
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.SelectLegalHistory
import com.daldato.shared.data.db.Session_keys
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Users
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

/**
 * Each MutableList holds the live Query objects of one select. A query is registered there while
 * it has listeners, and writes that touch the same tables notify the lists they name. The three
 * internal lists can also be reached from elsewhere in this module.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
  private val selectIdentityKey: MutableList<Query<*>>,
  private val selectSessionKey: MutableList<Query<*>>,
  private val selectSenderKey: MutableList<Query<*>>,
  private val selectAllConsentRecords: MutableList<Query<*>>,
  private val selectConsentRecord: MutableList<Query<*>>,
  private val selectConsentType: MutableList<Query<*>>,
  private val selectLegalDocuments: MutableList<Query<*>>,
  private val selectLegalHistory: MutableList<Query<*>>,
  internal val selectAccountSettings: MutableList<Query<*>>,
  private val selectOnboarding: MutableList<Query<*>>,
  private val selectSmartPreference: MutableList<Query<*>>,
  internal val selectBackup: MutableList<Query<*>>,
  private val selectAllBackups: MutableList<Query<*>>,
  private val selectConversationParticipants: MutableList<Query<*>>,
  private val selectConversationParticipantDevices: MutableList<Query<*>>,
  internal val selectParticipantUser: MutableList<Query<*>>,
  private val selectIdentityRef: MutableList<Query<*>>,
  private val selectAllIdentityRefs: MutableList<Query<*>>,
  private val selectLegacyIdentities: MutableList<Query<*>>,
  private val selectSyncOperationById: MutableList<Query<*>>,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * The single selected column is read as a blob. If the stored value is NULL, the !! throws a
   * NullPointerException instead of returning null.
   */
  public override fun selectIdentityKey(purpose: String): Query<ByteArray> =
      SelectIdentityKeyQuery(purpose) { it.getBytes(0)!! }

  /**
   * The mapper reads columns by position, 0 to 14, so the table's column order must match this
   * argument order. Adding or reordering a column in session_keys shifts every later index.
   */
  public override fun <T : Any> selectSessionKey(
    conversation_id: String,
    sender_device_id: String,
    mapper: (
      conversation_id: String,
      sender_device_id: String,
      receiver_device_id: String,
      relationship_state: String,
      session_key_id: String,
      initiator_dh_public: ByteArray,
      root_key_ciphertext: ByteArray,
      root_sealing_scope: ByteArray,
      sending_chain_key_ciphertext: ByteArray,
      receiving_chain_key_ciphertext: ByteArray,
      dh_ratchet_private_ciphertext: ByteArray,
      aead_scope: ByteArray,
      last_remote_message_number: Long,
      message_number: Long,
      updated_at: Long,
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
   * Lambda parameters that match the function's own arguments get a trailing underscore so they
   * don't shadow conversation_id and sender_device_id.
   */
  public override fun selectSessionKey(conversation_id: String, sender_device_id: String):
      Query<Session_keys> = selectSessionKey(conversation_id, sender_device_id) { conversation_id_,
      sender_device_id_, receiver_device_id, relationship_state, session_key_id, initiator_dh_public,
      root_key_ciphertext, root_sealing_scope, sending_chain_key_ciphertext,
      receiving_chain_key_ciphertext, dh_ratchet_private_ciphertext, aead_scope,
      last_remote_message_number, message_number, updated_at ->
    Session_keys(
      conversation_id_,
      sender_device_id_,
      receiver_device_id,
      relationship_state,
      session_key_id,
      initiator_dh_public,
      root_key_ciphertext,
      root_sealing_scope,
      sending_chain_key_ciphertext,
      receiving_chain_key_ciphertext,
      dh_ratchet_private_ciphertext,
      aead_scope,
      last_remote_message_number,
      message_number,
      updated_at
    )
  }

  /**
   * Positions 0 to 5 follow the group_sender_keys column order, and generation is read as a Long
   * at index 2.
   */
  public override fun <T : Any> selectSenderKey(
    group_id: String,
    sender_device_id: String,
    mapper: (
      group_id: String,
      sender_device_id: String,
      generation: Long,
      root_ciphertext: ByteArray,
      chain_ciphertext: ByteArray,
      sealing_scope: ByteArray,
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

  public override fun selectSenderKey(group_id: String, sender_device_id: String):
      Query<Group_sender_keys> = selectSenderKey(group_id, sender_device_id) { group_id_,
      sender_device_id_, generation, root_ciphertext, chain_ciphertext, sealing_scope ->
    Group_sender_keys(
      group_id_,
      sender_device_id_,
      generation,
      root_ciphertext,
      chain_ciphertext,
      sealing_scope
    )
  }

  /**
   * Despite its name, this returns only rows whose record_type is 'CAPABILITY'. Other record types
   * in consent_records never appear here. The leading integer keys the driver's statement cache,
   * so it must stay unique to this SQL string.
   */
  public override fun <T : Any> selectAllConsentRecords(mapper: (
    consent_id: String,
    user_id: String,
    record_type: String,
    capability_version: Long,
    status: String,
    payload_schema_version: Long,
    effective_from: Long,
    effective_until: Long?,
    source: String,
    policy_hash: String?,
    document_id: String?,
    document_revision: String?,
  ) -> T): Query<T> = Query(-142703139, selectAllConsentRecords, driver, "SaatvaDatabase.sq",
      "selectAllConsentRecords", "SELECT * FROM consent_records WHERE record_type = 'CAPABILITY'",
      {
    // Indices 7, 9, 10 and 11 are read without !!, so an SQL NULL in effective_until, policy_hash,
    // document_id or document_revision becomes a Kotlin null. Every other column throws if it is
    // NULL.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getString(4)!!,
      it.getLong(5)!!,
      it.getLong(6)!!,
      it.getLong(7),
      it.getString(8)!!,
      it.getString(9),
      it.getString(10),
      it.getString(11)
    )
  })

  public override fun selectAllConsentRecords(): Query<Consent_records> = selectAllConsentRecords {
      consent_id_, user_id_, record_type, capability_version, status, payload_schema_version,
      effective_from, effective_until_, source, policy_hash, document_id, document_revision ->
    Consent_records(
      consent_id_,
      user_id_,
      record_type,
      capability_version,
      status,
      payload_schema_version,
      effective_from,
      effective_until_,
      source,
      policy_hash,
      document_id,
      document_revision
    )
  }

  /**
   * This reads the same twelve positions as selectAllConsentRecords. Both mappers must change
   * together if consent_records gains or reorders columns.
   */
  public override fun <T : Any> selectConsentRecord(capability: String, mapper: (
    consent_id: String,
    user_id: String,
    record_type: String,
    capability_version: Long,
    status: String,
    payload_schema_version: Long,
    effective_from: Long,
    effective_until: Long?,
    source: String,
    policy_hash: String?,
    document_id: String?,
    document_revision: String?,
  ) -> T): Query<T> = SelectConsentRecordQuery(capability) {
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getString(4)!!,
      it.getLong(5)!!,
      it.getLong(6)!!,
      it.getLong(7),
      it.getString(8)!!,
      it.getString(9),
      it.getString(10),
      it.getString(11)
    )
  }

  public override fun selectConsentRecord(capability: String): Query<Consent_records> =
      selectConsentRecord(capability) { consent_id, user_id, record_type, capability_version, status,
      payload_schema_version, effective_from, effective_until, source, policy_hash, document_id,
      document_revision ->
    Consent_records(
      consent_id,
      user_id,
      record_type,
      capability_version,
      status,
      payload_schema_version,
      effective_from,
      effective_until,
      source,
      policy_hash,
      document_id,
      document_revision
    )
  }

  /**
   * Only one column comes back, at index 0. A NULL there throws, but a missing row just gives an
   * empty result.
   */
  public override fun selectConsentType(consent_id: String): Query<String> =
      SelectConsentTypeQuery(consent_id) { it.getString(0)!! }

  /**
   * Rows are ordered by document_id and then by ascending revision. All revisions of one document
   * are therefore adjacent, with the oldest first.
   */
  public override fun <T : Any> selectLegalDocuments(mapper: (
    document_id: String,
    title: String,
    revision: Long,
    policy_hash: String,
    current_version_id: String,
    payload_schema_version: String,
    checksum: String,
    effective_from: Long,
    effective_until: Long?,
    pinned_at: Long,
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
      it.getLong(8),
      it.getLong(9)!!
    )
  })

  public override fun selectLegalDocuments(): Query<Legal_document_versions> = selectLegalDocuments {
      document_id, title, revision, policy_hash, current_version_id, payload_schema_version,
      checksum, effective_from, effective_until_, pinned_at ->
    Legal_document_versions(
      document_id,
      title,
      revision,
      policy_hash,
      current_version_id,
      payload_schema_version,
      checksum,
      effective_from,
      effective_until_,
      pinned_at
    )
  }

  /**
   * The result type SelectLegalHistory is shaped by this query's column list, not by a table.
   * Positions 3 to 9 and 13 may be NULL, while the rest must be present.
   */
  public override fun <T : Any> selectLegalHistory(user_id: String, mapper: (
    consent_id: String,
    document_id: String,
    revision: Long,
    policy_hash: String?,
    document_title: String?,
    current_version_id: String?,
    effective_from: Long?,
    payload_schema_version: String?,
    checksum: String?,
    pinned_at: String?,
    status: String,
    created_at: Long,
    updated_at: Long,
    synced_at: Long?,
  ) -> T): Query<T> = SelectLegalHistoryQuery(user_id) {
    // Here pinned_at is read with getString, whereas selectLegalDocuments reads its pinned_at with
    // getLong. The two mappers are not interchangeable.
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getString(3),
      it.getString(4),
      it.getString(5),
      it.getLong(6),
      it.getString(7),
      it.getString(8),
      it.getString(9),
      it.getString(10)!!,
      it.getLong(11)!!,
      it.getLong(12)!!,
      it.getLong(13)
    )
  }

  public override fun selectLegalHistory(user_id: String): Query<SelectLegalHistory> =
      selectLegalHistory(user_id) { consent_id, document_id, revision, policy_hash, document_title,
      current_version_id, effective_from, payload_schema_version, checksum, pinned_at, status,
      created_at, updated_at, synced_at ->
    SelectLegalHistory(
      consent_id,
      document_id,
      revision,
      policy_hash,
      document_title,
      current_version_id,
      effective_from,
      payload_schema_version,
      checksum,
      pinned_at,
      status,
      created_at,
      updated_at,
      synced_at
    )
  }

  /**
   * The flag-like columns, from email_verified through credentials_migrated_to_keychain, arrive as
   * plain Long values. No Boolean conversion happens here. Only email, name, selected_lv_gravida
   * and selected_lv_exp may be NULL.
   */
  public override fun <T : Any> selectAccountSettings(user_id: String, mapper: (
    user_id: String,
    email: String?,
    name: String?,
    language: String,
    updated_at: String,
    email_verified: Long,
    is_anonymous: Long,
    account_deletion_requested: Long,
    is_fatt_certified: Long,
    is_in_probation: Long,
    recommendation_consent_given: Long,
    creator_enabled: Long,
    selected_lv_gravida: String?,
    selected_lv_exp: String?,
    smart_auto_pilot: Long,
    smart_notifications_caf: Long,
    smart_notifications_mood: Long,
    smart_notifications_update: Long,
    credentials_migrated_to_keychain: Long,
  ) -> T): Query<T> = SelectAccountSettingsQuery(user_id) {
    mapper(
      it.getString(0)!!,
      it.getString(1),
      it.getString(2),
      it.getString(3)!!,
      it.getString(4)!!,
      it.getLong(5)!!,
      it.getLong(6)!!,
      it.getLong(7)!!,
      it.getLong(8)!!,
      it.getLong(9)!!,
      it.getLong(10)!!,
      it.getLong(11)!!,
      it.getString(12),
      it.getString(13),
      it.getLong(14)!!,
      it.getLong(15)!!,
      it.getLong(16)!!,
      it.getLong(17)!!,
      it.getLong(18)!!
    )
  }

  public override fun selectAccountSettings(user_id: String): Query<Users> =
      selectAccountSettings(user_id) { user_id_, email, name, language, updated_at, email_verified,
      is_anonymous, account_deletion_requested, is_fatt_certified, is_in_probation,
      recommendation_consent_given, creator_enabled, selected_lv_gravida, selected_lv_exp,
      smart_auto_pilot, smart_notifications_caf, smart_notifications_mood,
      smart_notifications_update, credentials_migrated_to_keychain ->
    Users(
      user_id_,
      email,
      name,
      language,
      updated_at,
      email_verified,
      is_anonymous,
      account_deletion_requested,
      is_fatt_certified,
      is_in_probation,
      recommendation_consent_given,
      creator_enabled,
      selected_lv_gravida,
      selected_lv_exp,
      smart_auto_pilot,
      smart_notifications_caf,
      smart_notifications_mood,
      smart_notifications_update,
      credentials_migrated_to_keychain
    )
  }

  /**
   * Progress is keyed by the pair of user_id and device_id, so one user has a separate row per
   * device.
   */
  public override fun <T : Any> selectOnboarding(user_id: String, device_id: String, mapper: (
    user_id: String,
    device_id: String,
    onboarding_completed: Long,
    slides_completed_at: Long?,
    encryption_acknowledged_key_version: String?,
    encryption_acknowledged_at: Long?,
    updated_at: Long,
  ) -> T): Query<T> = SelectOnboardingQuery(user_id, device_id) {
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getLong(3),
      it.getString(4),
      it.getLong(5),
      it.getLong(6)!!
    )
  }

  public override fun selectOnboarding(user_id: String, device_id: String):
      Query<Onboarding_progress> = selectOnboarding(user_id, device_id) { user_id_, device_id_,
      onboarding_completed, slides_completed_at, encryption_acknowledged_key_version,
      encryption_acknowledged_at, updated_at ->
    Onboarding_progress(
      user_id_,
      device_id_,
      onboarding_completed,
      slides_completed_at,
      encryption_acknowledged_key_version,
      encryption_acknowledged_at,
      updated_at
    )
  }

  /**
   * The result has the Consent_records shape, so the column positions match the other
   * consent-record mappers.
   */
  public override fun <T : Any> selectSmartPreference(user_id: String, mapper: (
    consent_id: String,
    user_id: String,
    record_type: String,
    capability_version: Long,
    status: String,
    payload_schema_version: Long,
    effective_from: Long,
    effective_until: Long?,
    source: String,
    policy_hash: String?,
    document_id: String?,
    document_revision: String?,
  ) -> T): Query<T> = SelectSmartPreferenceQuery(user_id) {
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getString(4)!!,
      it.getLong(5)!!,
      it.getLong(6)!!,
      it.getLong(7),
      it.getString(8)!!,
      it.getString(9),
      it.getString(10),
      it.getString(11)
    )
  }

  public override fun selectSmartPreference(user_id: String): Query<Consent_records> =
      selectSmartPreference(user_id) { consent_id, user_id_, record_type, capability_version, status,
      payload_schema_version, effective_from, effective_until, source, policy_hash, document_id,
      document_revision ->
    Consent_records(
      consent_id,
      user_id_,
      record_type,
      capability_version,
      status,
      payload_schema_version,
      effective_from,
      effective_until,
      source,
      policy_hash,
      document_id,
      document_revision
    )
  }

  public override fun <T : Any> selectBackup(backup_id: String, mapper: (
    backup_id: String,
    created_at: Long,
    key_version: String,
    size_bytes: Long,
    checksum: Long,
  ) -> T): Query<T> = SelectBackupQuery(backup_id) {
    mapper(
      it.getString(0)!!,
      it.getLong(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!,
      it.getLong(4)!!
    )
  }

  public override fun selectBackup(backup_id: String): Query<Backup_metadata> = selectBackup(backup_id)
      { backup_id_, created_at, key_version, size_bytes, checksum ->
    Backup_metadata(
      backup_id_,
      created_at,
      key_version,
      size_bytes,
      checksum
    )
  }

  /**
   * Backups come back newest first, because they are ordered by created_at DESC. The first row of
   * the list is the most recent backup.
   */
  public override fun <T : Any> selectAllBackups(mapper: (
    backup_id: String,
    created_at: Long,
    key_version: String,
    size_bytes: Long,
    checksum: Long,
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

  public override fun selectAllBackups(): Query<Backup_metadata> = selectAllBackups { backup_id,
      created_at, key_version, size_bytes, checksum ->
    Backup_metadata(
      backup_id,
      created_at,
      key_version,
      size_bytes,
      checksum
    )
  }

  public override fun <T : Any> selectConversationParticipants(conversation_id: String,
      mapper: (
    conversation_id: String,
    user_id: String,
    joined_at: Long,
    removed_at: Long?,
    role: String,
    generation: Long,
  ) -> T): Query<T> = SelectConversationParticipantsQuery(conversation_id) {
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getLong(3),
      it.getString(4)!!,
      it.getLong(5)!!
    )
  }

  public override fun selectConversationParticipants(conversation_id: String):
      Query<Conversation_participants> = selectConversationParticipants(conversation_id) {
      conversation_id_, user_id, joined_at, removed_at, role, generation ->
    Conversation_participants(
      conversation_id_,
      user_id,
      joined_at,
      removed_at,
      role,
      generation
    )
  }

  public override fun <T : Any> selectConversationParticipantDevices(conversation_id: String,
      user_id: String, mapper: (
    conversation_id: String,
    user_id: String,
    device_id: String,
    authorized_at: Long,
  ) -> T): Query<T> = SelectConversationParticipantDevicesQuery(conversation_id, user_id) {
    mapper(
      it.getString(0)!!,
      it.getString(1)!!,
      it.getString(2)!!,
      it.getLong(3)!!
    )
  }

  public override fun selectConversationParticipantDevices(conversation_id: String, user_id: String):
      Query<Conversation_participant_devices> = selectConversationParticipantDevices(conversation_id,
      user_id) { conversation_id_, user_id_, device_id, authorized_at ->
    Conversation_participant_devices(
      conversation_id_,
      user_id_,
      device_id,
      authorized_at
    )
  }

  /**
   * Only user_id is selected. A non-empty result only shows that a users row with that id exists,
   * and no other account fields are loaded.
   */
  public override fun selectParticipantUser(user_id: String): Query<String> =
      SelectParticipantUserQuery(user_id) { it.getString(0)!! }

  public override fun <T : Any> selectIdentityRef(purpose: String, mapper: (
    id: Long,
    purpose: String,
    created_at: Long,
    keystore_slot_id: String,
  ) -> T): Query<T> = SelectIdentityRefQuery(purpose) {
    mapper(
      it.getLong(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getString(3)!!
    )
  }

  public override fun selectIdentityRef(purpose: String): Query<Protected_identity_refs> =
      selectIdentityRef(purpose) { id, purpose_, created_at, keystore_slot_id ->
    Protected_identity_refs(
      id,
      purpose_,
      created_at,
      keystore_slot_id
    )
  }

  /**
   * Rows are ordered by the numeric id. With the usual ascending ids this is insertion order, not
   * purpose order.
   */
  public override fun <T : Any> selectAllIdentityRefs(mapper: (
    id: Long,
    purpose: String,
    created_at: Long,
    keystore_slot_id: String,
  ) -> T): Query<T> = Query(604172915, selectAllIdentityRefs, driver, "SaatvaDatabase.sq",
      "selectAllIdentityRefs", "SELECT * FROM protected_identity_refs ORDER BY id", {
    mapper(
      it.getLong(0)!!,
      it.getString(1)!!,
      it.getLong(2)!!,
      it.getString(3)!!
    )
  })

  public override fun selectAllIdentityRefs(): Query<Protected_identity_refs> = selectAllIdentityRefs {
      id, purpose, created_at, keystore_slot_id ->
    Protected_identity_refs(
      id,
      purpose,
      created_at,
      keystore_slot_id
    )
  }

  /**
   * The columns are named explicitly rather than selected with *, so indices 0 and 1 stay valid
   * whatever other columns identity_keys holds.
   */
  public override fun <T : Any> selectLegacyIdentities(mapper: (purpose: String, key_material: ByteArray) -> T): Query<T> = Query(-1363912975, selectLegacyIdentities, driver, "SaatvaDatabase.sq",
      "selectLegacyIdentities", "SELECT purpose, key_material FROM identity_keys",
      {
    mapper(
      it.getString(0)!!,
      it.getBytes(1)!!
    )
  })

  public override fun selectLegacyIdentities(): Query<Identity_keys> = selectLegacyIdentities {
      purpose, key_material ->
    Identity_keys(
      purpose,
      key_material
    )
  }

  /**
   * envelope_blob at index 3 must be non-NULL, or the !! throws when the row is mapped.
   */
  public override fun <T : Any> selectSyncOperationById(operation_id: String, mapper: (
    operation_id: String,
    priority: Long,
    conversation_id: String,
    envelope_blob: ByteArray,
    created_at: Long,
    status: String,
  ) -> T): Query<T> = SelectSyncOperationByIdQuery(operation_id) {
    mapper(
      it.getString(0)!!,
      it.getLong(1)!!,
      it.getString(2)!!,
      it.getBytes(3)!!,
      it.getLong(4)!!,
      it.getString(5)!!
    )
  }

  public override fun selectSyncOperationById(operation_id: String): Query<Sync_operations> =
      selectSyncOperationById(operation_id) { operation_id_, priority, conversation_id,
      envelope_blob, created_at, status ->
    Sync_operations(
      operation_id_,
      priority,
      conversation_id,
      envelope_blob,
      created_at,
      status
    )
  }

  /**
   * This is an inner class so that execute() can reach the outer driver. Passing
   * selectAccountSettings registers this query in the list that writes to users notify.
   */
  private inner class SelectAccountSettingsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectAccountSettings, mapper) {
    /**
     * SQLite parameters are 1-based. The trailing 1 is the number of placeholders and must match
     * the single bindString call.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1333916796,
        """SELECT * FROM users WHERE user_id = ?""", 1) {
      bindString(1, user_id)
    }

    /**
     * This label appears in logs and debugging output as the query's source file and name.
     */
    override fun toString(): String = "SaatvaDatabase.sq:selectAccountSettings"
  }

  /**
   * This is keyed by backup_id alone, so it yields at most one row if backup_id is unique in
   * backup_metadata.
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

  private inner class SelectParticipantUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectParticipantUser, mapper) {
    /**
     * The same user_id value is both the bound parameter and the only returned column. A hit
     * returns the input string unchanged.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1586846642,
        """SELECT user_id FROM users WHERE user_id = ?""", 1) {
      bindString(1, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectParticipantUser"
  }
}
