/*
 * Runs the app's SQLDelight queries through one SqlDriver and inherits transaction handling from
 * TransacterImpl. Each named query has its own list of live Query objects so that those queries
 * can be told to re-run when data they read may have changed. The two inner Query classes show how
 * a read works: the caller supplies its arguments and a row mapper, and executing the query binds
 * those arguments into fixed SQL and runs it on the shared driver.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.`internal`.copyOnWriteList

/**
 * The driver is passed to TransacterImpl as well as kept here, so transactions and the inner
 * queries' execute calls go through the same driver.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Each of these lists is passed to the Query objects of the query with the matching name. In
   * SQLDelight, a Query adds itself to its list while it has listeners and removes itself when the
   * last listener goes. Copy-on-write lists let those additions and removals happen while another
   * thread is walking the list to notify its queries.
   */
  internal val selectAllConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPinnedConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectArchivedConversations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessagesByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectUnsyncedMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectContactById: MutableList<Query<*>> = copyOnWriteList()

  internal val searchContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlockedContacts: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAccountContactBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDeviceById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectActiveDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectRecentCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByMessage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUser: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPhotoByHash: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCurrentPhotoByUserWithDetails: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncState: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPendingSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPendingOutboundQueueItems: MutableList<Query<*>> = copyOnWriteList()

  internal val selectIdentityKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSessionKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSenderKey: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllConsentRecords: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConsentRecord: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConsentType: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegalDocuments: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegalHistory: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAccountSettings: MutableList<Query<*>> = copyOnWriteList()

  internal val selectOnboarding: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSmartPreference: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackup: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllBackups: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectConversationParticipantDevices: MutableList<Query<*>> = copyOnWriteList()

  internal val selectParticipantUser: MutableList<Query<*>> = copyOnWriteList()

  internal val selectIdentityRef: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllIdentityRefs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegacyIdentities: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncOperationById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDueMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPrivacy: MutableList<Query<*>> = copyOnWriteList()

  internal val backupUsers: MutableList<Query<*>> = copyOnWriteList()

  internal val backupExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val restoreProgress: MutableList<Query<*>> = copyOnWriteList()

  internal val retentionJobs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectProtectedKeyRef: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySessionKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySenderKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallReferenceStorage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackupBlobRef: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Matches contacts whose display name or phone hash contains the search text. The query
   * parameter is exposed so the text a result came from can be read back from the Query object.
   */
  private inner class SearchContactsQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(searchContacts, mapper) {
    // The whole text is wrapped in wildcards for a substring match. With the text "an", the
    // pattern becomes '%an%', which matches a display name of "Jana". Empty text gives '%%', which
    // matches every row where either column is non-null. The first argument to executeQuery is
    // this statement's fixed identifier, and 2 is the count of placeholders to bind.
    override fun execute(): SqlCursor = driver.executeQuery(-1062193813, """SELECT * FROM contacts WHERE display_name LIKE '%' || ? || '%' OR phone_hash LIKE '%' || ? || '%'""", 2) {
      bindString(1, query)
      // The same text fills both placeholders, so a single search covers both columns.
      bindString(2, query)
    }

    // This label names the source file and query, so logs and debugging show which query an object
    // is.
    override fun toString(): String = "SaatvaDatabase.sq:searchContacts"
  }

  /**
   * Reads the settings row for one account from the users table, keyed by user_id.
   */
  private inner class SelectAccountSettingsQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectAccountSettings, mapper) {
    /**
     * Only user_id is bound. If no row has that id, the cursor is simply empty. Columns are read
     * by the mapper the caller supplied.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1333916796, """SELECT * FROM users WHERE user_id = ?""", 1) {
      bindString(1, user_id)
    }

    /**
     * Follows the same naming scheme as searchContacts, giving the source file and the query name.
     */
    override fun toString(): String = "SaatvaDatabase.sq:selectAccountSettings"
  }
}
