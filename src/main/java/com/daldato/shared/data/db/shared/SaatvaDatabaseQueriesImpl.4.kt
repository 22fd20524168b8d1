/*
 * Holds the SQLDelight query implementation for the Saatva database, which runs statements through
 * the given SqlDriver and inherits transaction handling from TransacterImpl. Each field is a
 * registry of live Query objects for one select, so callers can be told to re-read results after a
 * write.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.BackupUsers
import com.daldato.shared.data.db.Call_participants
import com.daldato.shared.data.db.Message_expiry
import com.daldato.shared.data.db.Privacy_settings
import com.daldato.shared.data.db.Protected_key_refs
import com.daldato.shared.data.db.Restore_progress
import com.daldato.shared.data.db.Retention_jobs
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.Sync_operations
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

/**
 * Both the driver and the database object are passed in by the caller and kept for the life of
 * this instance.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Copy-on-write lists let one thread walk a registry to notify listeners while another thread
   * adds or removes a Query, without a ConcurrentModificationException.
   */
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

  /**
   * Every registry starts empty, so a write notifies no one until a Query is added.
   */
  internal val selectBackupBlobRef: MutableList<Query<*>> = copyOnWriteList()
}
