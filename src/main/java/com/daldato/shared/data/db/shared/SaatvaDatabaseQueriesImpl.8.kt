package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  public override fun insertSenderKey(
    group_id: String,
    sender_device_id: String,
    key_id: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray,
  ) {
    // OR REPLACE overwrites the whole row on a key conflict, so the chain key and both signature
    // keys are always written together.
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
    // Uses the same identifier as execute. Only the listed queries are told to re-run, so a new
    // query reading group_sender_keys must be added here to see this write.
    notifyQueries(1812297697, {database.saatvaDatabaseQueries.legacySenderKeyExists +
        database.saatvaDatabaseQueries.selectSenderKey})
  }

  public override fun updateMasterKey(key_material: ByteArray) {
    // Touches only the row with purpose 'master'. If that row does not exist, nothing is written
    // and no error is raised.
    driver.execute(834615428, """UPDATE identity_keys SET key_material = ? WHERE purpose = 'master'""", 1) {
      bindBytes(1, key_material)
    }
    notifyQueries(834615428, {database.saatvaDatabaseQueries.selectLegacyIdentities +
        database.saatvaDatabaseQueries.selectIdentityKey})
  }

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
    // OR REPLACE deletes the conflicting row and inserts a new one. Columns not listed here, such
    // as record_type, take their defaults instead of the old row's values.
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
      // A null revoked_at binds SQL NULL, which marks the record as not revoked.
      bindLong(7, revoked_at)
      bindLong(8, policy_version)
    }
    notifyQueries(352728780, {database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference})
  }

  public override fun revokeConsentRecord(data_categories: String, capability: String) {
    // revoked_at comes from the database clock, not a caller value. strftime('%s','now') is whole
    // seconds, times 1000 for milliseconds, so 12 s becomes 12000. The match is on capability and
    // record_type alone, so every CAPABILITY row with that capability gets the same time and
    // categories.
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
    // OR IGNORE keeps the first stored row for a conflicting key. A later call with changed fields
    // is silently dropped, not merged.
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

  public override fun insertLegalAcceptance(
    consent_id: String,
    user_id: String,
    capability: String,
    granted_at: Long,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) {
    // Legal rows fill the capability-only columns with fixed values (mode 0, empty JSON list,
    // policy_version 1, record_type 'LEGAL'). Only seven placeholders are bound. OR IGNORE leaves
    // an existing row with the same key untouched.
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
    // Bind order follows the placeholders, with user_id last for the WHERE. An unknown user_id
    // updates no row.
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
      // A null timer binds SQL NULL rather than zero.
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

  public override fun startOnboarding(
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
  ) {
    // OR IGNORE means starting again for the same user and device keeps the original
    // otp_verified_at and any later progress.
    driver.execute(1339194061, """INSERT OR IGNORE INTO onboarding_progress(user_id,device_id,otp_verified_at) VALUES (?, ?, ?)""", 3) {
      bindString(1, user_id)
      bindString(2, device_id)
      bindLong(3, otp_verified_at)
    }
    notifyQueries(1339194061, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  public override fun markOnboardingProfile(
    profile_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // Passing null clears the profile step.
    driver.execute(-1549769103, """UPDATE onboarding_progress SET profile_completed_at = ? WHERE user_id = ? AND device_id = ?""", 3) {
      bindLong(1, profile_completed_at)
      bindString(2, user_id)
      bindString(3, device_id)
    }
    notifyQueries(-1549769103, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  public override fun markOnboardingSetup(
    setup_choice: String?,
    setup_completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // Both setup columns are overwritten together. Nulls clear them.
    driver.execute(796305733, """UPDATE onboarding_progress SET setup_choice = ?, setup_completed_at = ? WHERE user_id = ? AND device_id = ?""", 4) {
      bindString(1, setup_choice)
      bindLong(2, setup_completed_at)
      bindString(3, user_id)
      bindString(4, device_id)
    }
    notifyQueries(796305733, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  public override fun completeOnboarding(
    completed_at: Long?,
    user_id: String,
    device_id: String,
  ) {
    // COALESCE keeps the first recorded completion time, so repeat calls never move it. Passing
    // null leaves an unset column null.
    driver.execute(390847364, """UPDATE onboarding_progress SET completed_at = COALESCE(completed_at, ?) WHERE user_id = ? AND device_id = ?""", 3) {
      bindLong(1, completed_at)
      bindString(2, user_id)
      bindString(3, device_id)
    }
    notifyQueries(390847364, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  public override fun revokeSmartPreference(revoked_at: Long?, user_id: String) {
    // Only active smart-features rows (revoked_at IS NULL) are touched, so a row revoked earlier
    // keeps its original revoked_at. Legal rows are excluded by record_type.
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
}
