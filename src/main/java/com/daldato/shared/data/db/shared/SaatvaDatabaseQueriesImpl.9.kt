package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// This file is one section of a larger class that implements the database query
// operations. This section holds the write operations for backups, conversation
// participants, identity references, message expiry, message tombstones, media
// cleanup and restore progress. Each write runs its statement and then notifies
// the affected query lists. The following members are declared in other sections
// and are used here:
//   internal val backupExpiry: List<Query<*>>
//   internal val restoreProgress: List<Query<*>>
//   internal val searchMessages: List<Query<*>>
//   internal val selectAllBackups: List<Query<*>>
//   internal val selectAllIdentityRefs: List<Query<*>>
//   internal val selectBackup: List<Query<*>>
//   internal val selectBackupBlobRef: List<Query<*>>
//   internal val selectConversationParticipantDevices: List<Query<*>>
//   internal val selectConversationParticipants: List<Query<*>>
//   internal val selectDueMessages: List<Query<*>>
//   internal val selectIdentityKey: List<Query<*>>
//   internal val selectIdentityRef: List<Query<*>>
//   internal val selectLegacyIdentities: List<Query<*>>
//   internal val selectMediaByConversation: List<Query<*>>
//   internal val selectMediaById: List<Query<*>>
//   internal val selectMediaByMessage: List<Query<*>>
//   internal val selectMessageById: List<Query<*>>
//   internal val selectMessageExpiry: List<Query<*>>
//   internal val selectMessagesByConversation: List<Query<*>>
//   internal val selectUnsyncedMessages: List<Query<*>>
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  override fun insertBackup(
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long
  ) {
    // The same identifier is passed to notifyQueries, so the cached statement and its listeners
    // share one key.
    driver.execute(-647217877, """
        |INSERT INTO backup_metadata (backup_id, created_at, device_id, size_bytes, version)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, backup_id)
          bindLong(1, created_at)
          bindString(2, device_id)
          bindLong(3, size_bytes)
          bindLong(4, version)
        }
    // Notification runs after the write, so re-run queries see the new row.
    notifyQueries(-647217877) {
      database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  override fun deleteBackup(backup_id: String) {
    driver.execute(2133623453, """DELETE FROM backup_metadata WHERE backup_id = ?""", 1) {
          bindString(0, backup_id)
        }
    // selectBackupBlobRef is refreshed as well, so readers of a deleted backup's blob reference
    // re-query.
    notifyQueries(2133623453) {
      database.saatvaDatabaseQueries.selectBackupBlobRef +
          database.saatvaDatabaseQueries.selectAllBackups +
          database.saatvaDatabaseQueries.selectBackup
    }
  }

  override fun insertConversationParticipant(
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long
  ) {
    driver.execute(-1606372761, """
        |INSERT INTO conversation_participants(conversation_id, user_id, role, joined_at, invited_by, position)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, conversation_id)
          bindString(1, user_id)
          bindLong(2, role)
          bindLong(3, joined_at)
          // A null invited_by is bound as SQL NULL.
          bindString(4, invited_by)
          bindLong(5, position)
        }
    notifyQueries(-1606372761) {
      database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  override fun insertConversationParticipantDevice(
    conversation_id: String,
    user_id: String,
    device_id: String,
    position: Long
  ) {
    driver.execute(1206195101, """INSERT INTO conversation_participant_devices(conversation_id, user_id, device_id, position) VALUES (?, ?, ?, ?)""", 4) {
          bindString(0, conversation_id)
          bindString(1, user_id)
          bindString(2, device_id)
          bindLong(3, position)
        }
    notifyQueries(1206195101) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  override fun deleteConversationParticipants(conversation_id: String) {
    // Only conversation_participants rows are removed here; device rows are removed by
    // deleteConversationParticipantDevices.
    driver.execute(-1613879330, """DELETE FROM conversation_participants WHERE conversation_id = ?""", 1) {
          bindString(0, conversation_id)
        }
    notifyQueries(-1613879330) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices +
          database.saatvaDatabaseQueries.selectConversationParticipants
    }
  }

  override fun deleteConversationParticipantDevices(conversation_id: String) {
    driver.execute(-54464536, """DELETE FROM conversation_participant_devices WHERE conversation_id = ?""", 1) {
          bindString(0, conversation_id)
        }
    notifyQueries(-54464536) {
      database.saatvaDatabaseQueries.selectConversationParticipantDevices
    }
  }

  override fun insertIdentityRef(purpose: String) {
    driver.execute(-1608605396, """INSERT INTO protected_identity_refs(purpose) VALUES (?)""", 1) {
          bindString(0, purpose)
        }
    notifyQueries(-1608605396) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  override fun advanceIdentityGeneration(generation: Long, purpose: String) {
    // The generation is set to whatever is passed, with no check that it increases, and status
    // becomes 'LIVE' in the same statement.
    driver.execute(-639876280, """UPDATE protected_identity_refs SET generation = ?, status = 'LIVE' WHERE purpose = ?""", 2) {
          bindLong(0, generation)
          bindString(1, purpose)
        }
    notifyQueries(-639876280) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  override fun wipeIdentityRef(purpose: String) {
    // Wiping only changes status; the row and its generation stay in place.
    driver.execute(1584282334, """UPDATE protected_identity_refs SET status = 'WIPED' WHERE purpose = ?""", 1) {
          bindString(0, purpose)
        }
    notifyQueries(1584282334) {
      database.saatvaDatabaseQueries.selectAllIdentityRefs +
          database.saatvaDatabaseQueries.selectIdentityRef
    }
  }

  override fun deleteLegacyIdentity(purpose: String) {
    driver.execute(554758530, """DELETE FROM identity_keys WHERE purpose = ?""", 1) {
          bindString(0, purpose)
        }
    notifyQueries(554758530) {
      database.saatvaDatabaseQueries.selectLegacyIdentities +
          database.saatvaDatabaseQueries.selectIdentityKey
    }
  }

  override fun putMessageExpiry(
    message_id: String,
    peer_device_id: String,
    expires_at: Long
  ) {
    // OR IGNORE skips a row that conflicts with a uniqueness constraint without raising an error.
    // A repeat put therefore keeps the stored expires_at, and lowering it needs
    // shortenMessageExpiry.
    driver.execute(-1594469221, """INSERT OR IGNORE INTO message_expiry(message_id, peer_device_id, expires_at) VALUES (?, ?, ?)""", 3) {
          bindString(0, message_id)
          bindString(1, peer_device_id)
          bindLong(2, expires_at)
        }
    notifyQueries(-1594469221) {
      // All three expiry lists are refreshed because each may read the expires_at or expired_at
      // just written.
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  override fun shortenMessageExpiry(expires_at: Long?, message_id: String) {
    // MIN only ever lowers expires_at, so a later call can never extend an expiry. In SQLite, MIN
    // with a NULL argument returns NULL, so passing null sets expires_at to NULL rather than
    // leaving it unchanged.
    driver.execute(405090629, """UPDATE message_expiry SET expires_at = MIN(expires_at, ?) WHERE message_id = ?""", 2) {
          bindLong(0, expires_at)
          bindString(1, message_id)
        }
    notifyQueries(405090629) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  override fun markMessageExpired(expired_at: Long?, message_id: String) {
    // The row is kept and only expired_at changes; a null argument clears it.
    driver.execute(-1786254181, """UPDATE message_expiry SET expired_at = ? WHERE message_id = ?""", 2) {
          bindLong(0, expired_at)
          bindString(1, message_id)
        }
    notifyQueries(-1786254181) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  override fun clearReplyReferences(reply_to: String?) {
    // When reply_to is null the statement uses "IS ?", because "= NULL" never matches in SQL.
    // Because the SQL text depends on the argument, the identifier is null so the statement is not
    // cached. Listeners are still notified under a fixed key.
    driver.execute(null, """UPDATE messages SET reply_to = NULL WHERE reply_to ${ if (reply_to == null) "IS" else "=" } ?""", 1) {
          bindString(0, reply_to)
        }
    notifyQueries(1930818133) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  override fun applyMessageTombstone(
    deleted_at: Long?,
    deleted_scope: Long?,
    message_id: String
  ) {
    // The tombstone keeps the row but drops the cached plaintext and reply_to. The JSON columns
    // are reset to an empty object or array rather than NULL, so readers still parse valid JSON.
    driver.execute(-933841140, """
        |UPDATE messages SET deleted_at = ?, deleted_scope = ?,
        | plaintext_cache_content = NULL, plaintext_cache_media_refs = NULL, plaintext_cache_encrypted_with = NULL,
        | reply_to = NULL, reactions = '{}', metadata_mentions = '[]', metadata_links = '[]', metadata_hashtags = '[]', metadata_language_hints = '[]'
        |WHERE message_id = ?
        """.trimMargin(), 3) {
          bindLong(0, deleted_at)
          bindLong(1, deleted_scope)
          bindString(2, message_id)
        }
    notifyQueries(-933841140) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  override fun eraseExpiredMessage(message_id: String) {
    // Media queries are notified as well, but media_refs rows are removed only by
    // eraseExpiredMedia.
    driver.execute(-182800360, """DELETE FROM messages WHERE message_id = ?""", 1) {
          bindString(0, message_id)
        }
    notifyQueries(-182800360) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  override fun eraseExpiredMedia(message_id: String?) {
    // A null message_id switches to "IS ?", so the call deletes media rows that have no message. A
    // non-null value deletes only that message's rows. The identifier is null for the same reason
    // as in clearReplyReferences.
    driver.execute(null, """DELETE FROM media_refs WHERE message_id ${ if (message_id == null) "IS" else "=" } ?""", 1) {
          bindString(0, message_id)
        }
    notifyQueries(-67243979) {
      database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  override fun startRestore(reference: String) {
    // The id is always 1, so this table holds a single restore entry. A plain INSERT does not
    // overwrite an existing row with that id.
    driver.execute(66460444, """INSERT INTO restore_progress(id,reference) VALUES (1, ?)""", 1) {
          bindString(0, reference)
        }
    notifyQueries(66460444) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }
}
