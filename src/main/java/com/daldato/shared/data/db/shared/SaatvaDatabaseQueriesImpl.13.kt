package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

/**
 * Each nested class keeps its bind arguments and re-runs its statement on every execute(). The
 * mapper turns each cursor row into T.
 */
private class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Passing the shared list to Query registers this instance there, so writes that notify that
   * list make listeners re-run execute().
   */
  private inner class SelectBackupBlobRefQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackupBlobRef, mapper) {
    /**
     * The identifier keys the driver's cached prepared statement, so each SQL text needs its own
     * value. parameters must equal the number of '?' placeholders, and binder indices start at 1.
     */
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 412018344,
      sql = "SELECT blob_ref FROM backup_blob_refs WHERE backup_id = ?",
      parameters = 1,
      binders = {
          bindString(1, backup_id)
          },
    )

    /**
     * This label names the .sq file and the query, and is what appears when the query is printed.
     */
    override fun toString(): String = "SaatvaDatabase.sq:selectBackupBlobRef"
  }

  private inner class SelectBackupQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackup, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 639545646,
      sql = "SELECT * FROM backup_metadata WHERE backup_id = ?",
      parameters = 1,
      binders = {
          bindString(1, backup_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBackup"
  }

  private inner class SelectBlockQuery<out T : Any>(
    public val blocker_user_id: String,
    public val blocked_user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBlock, mapper) {
    /**
     * EXISTS always yields exactly one row holding 0 or 1, so the mapper never sees an empty
     * cursor even when no block exists. The pair is directional: a match for (A, B) says nothing
     * about (B, A).
     */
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

  private inner class SelectCallByIdQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallById, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = -1872036932,
      sql = "SELECT * FROM calls WHERE call_id = ?",
      parameters = 1,
      binders = {
          bindString(1, call_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallById"
  }

  private inner class SelectCallParticipantsQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallParticipants, mapper) {
    /**
     * user_id and device_id after position break ties between participants that share a position,
     * so repeated reads come back in the same order.
     */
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

  private inner class SelectConsentRecordQuery<out T : Any>(
    public val capability: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConsentRecord, mapper) {
    /**
     * The record_type filter keeps LEGAL rows, which share consent_records, from matching a
     * capability lookup.
     */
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

  private inner class SelectContactByIdQuery<out T : Any>(
    public val contact_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectContactById, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 436333606,
      sql = "SELECT * FROM contacts WHERE contact_id = ?",
      parameters = 1,
      binders = {
          bindString(1, contact_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectContactById"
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
    /**
     * device_id after position breaks ties between devices that share a position.
     */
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

  private inner class SelectCurrentPhotoByUserWithDetailsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCurrentPhotoByUserWithDetails, mapper) {
    /**
     * Because of the inner join, a current photo whose user has no users row yields nothing here,
     * while selectCurrentPhotoByUser would still return it. trimMargin strips the leading '|'
     * margin before the text reaches the driver.
     */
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

  private inner class SelectDeviceByIdQuery<out T : Any>(
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDeviceById, mapper) {
    override fun execute(): SqlCursor =
        driver.executeQuery(
      identifier = 239237300,
      sql = "SELECT * FROM devices WHERE device_id = ?",
      parameters = 1,
      binders = {
          bindString(1, device_id)
          },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectDeviceById"
  }

  private inner class SelectDueMessagesQuery<out T : Any>(
    public val expires_at: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDueMessages, mapper) {
    /**
     * Returns at most 100 rows per call, earliest expiry first, with message_id breaking ties so
     * batches come back in a fixed order. The bound is inclusive: a row whose expires_at equals
     * the passed time is already due. Rows leave the result only once expired_at is set, so a
     * caller that never fills it in gets the same batch again.
     */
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

  private inner class SelectLegalHistoryQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectLegalHistory, mapper) {
    /**
     * The inner join drops any consent whose legal_document_key has no row in
     * legal_document_versions. Ordering by grant time, then revision, then consent_id keeps rows
     * with the same granted_at in a stable order.
     */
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
    /**
     * Newest uploads come first.
     */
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

}
