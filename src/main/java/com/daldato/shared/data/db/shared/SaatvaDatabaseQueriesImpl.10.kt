package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Each statement is paired with one integer identifier, used both when executing it and when
 * notifying its queries. Changing either copy breaks that pairing.
 */
private class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {

  /**
   * Only the row with id 1 is touched. If that row is absent, nothing changes and no error is
   * raised.
   */
  override fun completeRestoreSql() {
    driver.execute(-1005099575, """UPDATE restore_progress SET sql_complete = 1 WHERE id = 1""",
        0)
    // The notify runs after the write, so any listener that re-queries sees the new value.
    notifyQueries(-1005099575, {database.saatvaDatabaseQueries.restoreProgress})
  }

  /**
   * After this delete, completeRestoreSql affects no rows until a row with id 1 exists again.
   */
  override fun finishRestore() {
    driver.execute(1453016363, """DELETE FROM restore_progress WHERE id = 1""", 0)
    notifyQueries(1453016363, {database.saatvaDatabaseQueries.restoreProgress})
  }

  /**
   * OR IGNORE skips, without error, any insert that would break a table constraint. A repeated
   * pair is dropped only if the table constrains that pair.
   */
  override fun enqueueRetention(kind: String, reference: String) {
    // The trailing 2 is the placeholder count and must match the two bindString calls below.
    driver.execute(-1222682298,
        """INSERT OR IGNORE INTO retention_jobs(kind,reference) VALUES (?, ?)""", 2) {
          // Bind indexes are 1-based and follow the order of the ? placeholders.
          bindString(1, kind)
          bindString(2, reference)
        }
    notifyQueries(-1222682298, {database.saatvaDatabaseQueries.retentionJobs})
  }

  /**
   * Removes every row matching the pair. An unknown pair deletes nothing and raises no error.
   */
  override fun completeRetention(kind: String, reference: String) {
    driver.execute(1948805269,
        """DELETE FROM retention_jobs WHERE kind = ? AND reference = ?""", 2) {
          bindString(1, kind)
          bindString(2, reference)
        }
    notifyQueries(1948805269, {database.saatvaDatabaseQueries.retentionJobs})
  }

  /**
   * Without a WHERE clause, this clears last_message_id on every conversation.
   */
  override fun unlinkLastMessages() {
    driver.execute(1913038597, """UPDATE conversations SET last_message_id = NULL""", 0)
    // Only the queries listed here are re-run for their listeners, and each listed query is re-run
    // once.
    notifyQueries(1913038597, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  override fun wipeConversations() {
    driver.execute(-1298175495, """DELETE FROM conversations""", 0)
    // Every query in this list is re-run after the delete. A query dropped from the list keeps
    // giving its observers results from before the delete.
    notifyQueries(-1298175495, {database.saatvaDatabaseQueries.legacySessionKeyExists +
        database.saatvaDatabaseQueries.legacySenderKeyExists +
        database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectSenderKey +
        database.saatvaDatabaseQueries.searchMessages +
        database.saatvaDatabaseQueries.selectSyncState +
        database.saatvaDatabaseQueries.selectMessageById +
        database.saatvaDatabaseQueries.selectMediaByConversation +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectMediaById +
        database.saatvaDatabaseQueries.selectSessionKey +
        database.saatvaDatabaseQueries.selectConversationParticipants +
        database.saatvaDatabaseQueries.selectMessagesByConversation +
        database.saatvaDatabaseQueries.selectConversationById +
        database.saatvaDatabaseQueries.selectUnsyncedMessages +
        database.saatvaDatabaseQueries.selectMediaByMessage})
  }

  override fun wipeCommunities() {
    // Nothing is notified after this delete, so no listener is told it happened.
    driver.execute(-682772944, """DELETE FROM communities""", 0)
  }

  override fun wipeUsers() {
    driver.execute(1523121329, """DELETE FROM users""", 0)
    // backupUsers is notified along with the other listed queries.
    notifyQueries(1523121329, {database.saatvaDatabaseQueries.selectPhotoById +
        database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectAllDevices +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectPrivacy +
        database.saatvaDatabaseQueries.selectBlockedContacts +
        database.saatvaDatabaseQueries.selectActiveDevices +
        database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.searchContacts +
        database.saatvaDatabaseQueries.selectOnboarding +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectAllContacts +
        database.saatvaDatabaseQueries.selectDeviceById +
        database.saatvaDatabaseQueries.selectAccountContactBlock +
        database.saatvaDatabaseQueries.selectSmartPreference +
        database.saatvaDatabaseQueries.selectContactById +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUser +
        database.saatvaDatabaseQueries.selectCallParticipants +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectBlock +
        database.saatvaDatabaseQueries.selectPhotoByHash +
        database.saatvaDatabaseQueries.selectConversationParticipants +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers})
  }

  override fun wipeExpiry() {
    driver.execute(-481008726, """DELETE FROM message_expiry""", 0)
    notifyQueries(-481008726, {database.saatvaDatabaseQueries.backupExpiry +
        database.saatvaDatabaseQueries.selectMessageExpiry +
        database.saatvaDatabaseQueries.selectDueMessages})
  }

  override fun wipeCalls() {
    driver.execute(1505968254, """DELETE FROM calls""", 0)
    notifyQueries(1505968254, {database.saatvaDatabaseQueries.selectCallById +
        database.saatvaDatabaseQueries.selectRecentCalls +
        database.saatvaDatabaseQueries.selectCallReferenceStorage +
        database.saatvaDatabaseQueries.selectAllCalls +
        database.saatvaDatabaseQueries.selectCallParticipants})
  }

  override fun wipeContacts() {
    driver.execute(-1323760374, """DELETE FROM contacts""", 0)
    notifyQueries(-1323760374, {database.saatvaDatabaseQueries.selectBlockedContacts +
        database.saatvaDatabaseQueries.searchContacts +
        database.saatvaDatabaseQueries.selectAllContacts +
        database.saatvaDatabaseQueries.selectAccountContactBlock +
        database.saatvaDatabaseQueries.selectContactById})
  }

  override fun wipeTranscripts() {
    driver.execute(-1880224922, """DELETE FROM transcript_refs""", 0)
  }

  override fun wipeSummaries() {
    driver.execute(-456910611, """DELETE FROM summary_refs""", 0)
  }

  override fun wipeBackups() {
    driver.execute(-1064326310, """DELETE FROM backup_metadata""", 0)
    notifyQueries(-1064326310, {database.saatvaDatabaseQueries.selectBackupBlobRef +
        database.saatvaDatabaseQueries.selectAllBackups +
        database.saatvaDatabaseQueries.selectBackup})
  }

  override fun wipeConsents() {
    driver.execute(-1324554160, """DELETE FROM consent_records""", 0)
    notifyQueries(-1324554160, {database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference})
  }

  override fun wipeOnboarding() {
    driver.execute(-942175982, """DELETE FROM onboarding_progress""", 0)
    notifyQueries(-942175982, {database.saatvaDatabaseQueries.selectOnboarding})
  }

  override fun wipeSync() {
    driver.execute(-366562606, """DELETE FROM sync_operations""", 0)
    notifyQueries(-366562606, {database.saatvaDatabaseQueries.selectAllSyncOperations +
        database.saatvaDatabaseQueries.selectSyncOperationById +
        database.saatvaDatabaseQueries.selectPendingSyncOperations})
  }
}
