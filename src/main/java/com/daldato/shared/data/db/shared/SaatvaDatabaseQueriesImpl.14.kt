package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

private class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Passing getSelectMediaById() to Query registers this query in that list, so writes that notify
   * the list make it re-run.
   */
  private inner class SelectMediaByIdQuery<out T : Any>(
    public val media_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMediaById(), mapper) {
    /**
     * The integer identifier lets the driver cache the prepared statement, so it must be unique
     * per SQL text. The final argument is the placeholder count and must equal the number of "?"
     * marks.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_014_082_282,
        """SELECT * FROM media_refs WHERE media_id = ?""", 1) {
          // Bind indices follow placeholder order, starting at 0.
          bindString(0, media_id)
    }

    /**
     * toString gives the .sq file and query label, which identifies the query when it is printed.
     */
    override fun toString(): String = "SaatvaDatabase.sq:selectMediaById"
  }

  private inner class SelectMediaByMessageQuery<out T : Any>(
    public val message_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMediaByMessage(), mapper) {
    /**
     * The identifier is null because the SQL text changes with whether message_id is null, so one
     * cached statement cannot serve both forms. In SQL, "= NULL" never matches, so a null id
     * switches to "IS ?" and finds rows whose message_id is NULL.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null,
        """SELECT * FROM media_refs WHERE message_id ${ if (message_id == null) "IS" else "=" } ?""", 1) {
          bindString(0, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaByMessage"
  }

  private inner class SelectMessageByIdQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMessageById(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-477_660_019,
        """SELECT * FROM messages WHERE message_id = ?""", 1) {
          bindString(0, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageById"
  }

  private inner class SelectMessageExpiryQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMessageExpiry(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(616_356_654,
        """SELECT * FROM message_expiry WHERE message_id = ?""", 1) {
          bindString(0, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageExpiry"
  }

  private inner class SelectMessagesByConversationQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectMessagesByConversation(), mapper) {
    /**
     * Newest messages come first.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_417_277_010,
        """SELECT * FROM messages WHERE conversation_id = ? ORDER BY sent_at DESC""", 1) {
          bindString(0, conversation_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessagesByConversation"
  }

  private inner class SelectOnboardingQuery<out T : Any>(
    public val user_id: String,
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectOnboarding(), mapper) {
    /**
     * Both columns are required. A row for the same user on another device does not match.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-520_299_641,
        """SELECT * FROM onboarding_progress WHERE user_id = ? AND device_id = ?""", 2) {
          bindString(0, user_id)
          bindString(1, device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectOnboarding"
  }

  private inner class SelectParticipantUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectParticipantUser(), mapper) {
    /**
     * Only user_id is selected, so the mapper can read just column 0. A row comes back only if the
     * user exists.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_586_846_642,
        """SELECT user_id FROM users WHERE user_id = ?""", 1) {
          bindString(0, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectParticipantUser"
  }

  private inner class SelectPendingSyncOperationsQuery<out T : Any>(
    public val deviceId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectPendingSyncOperations(), mapper) {
    /**
     * Rows are pending when acknowledged_by does not contain deviceId anywhere in its text. For
     * example, with deviceId "d1", a row acknowledged by "d1,d2" is skipped. A NULL
     * acknowledged_by makes NOT LIKE yield NULL, so that row is also left out. Oldest operations
     * come first.
     */
    override fun execute(): SqlCursor = driver.executeQuery(785_697_138,
        """SELECT * FROM sync_operations WHERE acknowledged_by NOT LIKE '%' || ? || '%' ORDER BY timestamp ASC""", 1) {
          bindString(0, deviceId)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPendingSyncOperations"
  }

  private inner class SelectPhotoByHashQuery<out T : Any>(
    public val user_id: String,
    public val sha256: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectPhotoByHash(), mapper) {
    /**
     * Looks up a photo by content hash within one user, so the same image under another user_id is
     * not found.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1_014_072_043,
        """SELECT * FROM profile_photos WHERE user_id = ? AND sha256 = ?""", 2) {
          bindString(0, user_id)
          bindString(1, sha256)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPhotoByHash"
  }

  private inner class SelectPhotoByIdQuery<out T : Any>(
    public val user_id: String,
    public val photo_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectPhotoById(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_974_361_544,
        """SELECT * FROM profile_photos WHERE user_id = ? AND photo_id = ?""", 2) {
          bindString(0, user_id)
          bindString(1, photo_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPhotoById"
  }

  private inner class SelectPrivacyQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectPrivacy(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_616_226_916,
        """SELECT * FROM privacy_settings WHERE user_id = ?""", 1) {
          bindString(0, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectPrivacy"
  }

  private inner class SelectProtectedKeyRefQuery<out T : Any>(
    public val kind: String,
    public val context_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectProtectedKeyRef(), mapper) {
    /**
     * All three values must match. Any one alone is not enough to identify a key row.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1_985_131_242,
        """SELECT * FROM protected_key_refs WHERE kind = ? AND context_id = ? AND sender_device_id = ?""", 3) {
          bindString(0, kind)
          bindString(1, context_id)
          bindString(2, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectProtectedKeyRef"
  }

  private inner class SelectSenderKeyQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectSenderKey(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1_093_672_706,
        """SELECT * FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?""", 2) {
          bindString(0, group_id)
          bindString(1, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSenderKey"
  }

  private inner class SelectSessionKeyQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectSessionKey(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1_120_418_133,
        """SELECT * FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?""", 2) {
          bindString(0, conversation_id)
          bindString(1, sender_device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSessionKey"
  }

  private inner class SelectSmartPreferenceQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectSmartPreference(), mapper) {
    /**
     * Picks the newest unrevoked smart-features capability grant. consent_id breaks ties on equal
     * granted_at so the same row is always returned, and LIMIT 1 returns at most one row.
     */
    override fun execute(): SqlCursor = driver.executeQuery(429_925_784,
        """SELECT * FROM consent_records WHERE user_id = ? AND capability = 'smart-features' AND record_type = 'CAPABILITY' AND revoked_at IS NULL ORDER BY granted_at DESC, consent_id DESC LIMIT 1""", 1) {
          bindString(0, user_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSmartPreference"
  }

  private inner class SelectSyncOperationByIdQuery<out T : Any>(
    public val operation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectSyncOperationById(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-732_910_574,
        """SELECT * FROM sync_operations WHERE operation_id = ?""", 1) {
          bindString(0, operation_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSyncOperationById"
  }

  private inner class SelectSyncStateQuery<out T : Any>(
    public val device_id: String,
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(getSelectSyncState(), mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-642_375_734,
        """SELECT * FROM sync_states WHERE device_id = ? AND conversation_id = ?""", 2) {
          bindString(0, device_id)
          bindString(1, conversation_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectSyncState"
  }

}
