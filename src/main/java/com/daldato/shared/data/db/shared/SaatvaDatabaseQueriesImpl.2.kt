/*
 * Keeps, for each select statement, a list of the live Query objects watching it, all built on the
 * single SqlDriver passed in. The class extends TransacterImpl, so transactions run on that same
 * driver. Each list is copy-on-write, so reading it yields a stable snapshot while queries are
 * added or removed.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Calls
import com.daldato.shared.data.db.Contacts
import com.daldato.shared.data.db.Devices
import com.daldato.shared.data.db.Media_refs
import com.daldato.shared.data.db.Outbound_queue
import com.daldato.shared.data.db.Profile_photos
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.SelectCurrentPhotoByUserWithDetails
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Sync_states
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

internal class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Starts empty, and a query appears here only once something registers it.
   */
  private val searchContacts: MutableList<Query<*>> = copyOnWriteList()

  private val selectBlockedContacts: MutableList<Query<*>> = copyOnWriteList()

  private val selectAccountContactBlock: MutableList<Query<*>> = copyOnWriteList()

  private val selectAllDevices: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Internal rather than private, so other code in this module can reach this list;
   * selectCallById, selectMediaById and selectMediaByMessage are internal in the same way.
   */
  internal val selectDeviceById: MutableList<Query<*>> = copyOnWriteList()

  private val selectActiveDevices: MutableList<Query<*>> = copyOnWriteList()

  private val selectAllCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallById: MutableList<Query<*>> = copyOnWriteList()

  private val selectRecentCalls: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaById: MutableList<Query<*>> = copyOnWriteList()

  private val selectMediaByConversation: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMediaByMessage: MutableList<Query<*>> = copyOnWriteList()

  private val selectCurrentPhotoByUser: MutableList<Query<*>> = copyOnWriteList()

  private val selectPhotoById: MutableList<Query<*>> = copyOnWriteList()

  private val selectPhotoByHash: MutableList<Query<*>> = copyOnWriteList()

  private val selectCurrentPhotoByUserWithDetails: MutableList<Query<*>> = copyOnWriteList()

  private val selectSyncState: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Pending sync operations have their own list, apart from selectSyncState, so the two queries
   * are tracked separately.
   */
  private val selectPendingSyncOperations: MutableList<Query<*>> = copyOnWriteList()
}
