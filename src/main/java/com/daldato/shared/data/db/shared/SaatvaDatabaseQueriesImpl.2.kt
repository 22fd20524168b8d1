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

/**
 * Every read returns a Query bound to the given driver; results are produced only when the Query
 * is executed. Each table-row overload simply passes the row constructor as the mapper.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Each list holds the live Query objects for one statement, so that a later change can notify
   * them to re-run. The copy-on-write list lets queries register or unregister while a
   * notification is iterating.
   */
  private val searchContacts: MutableList<Query<*>> = copyOnWriteList()

  private val selectBlockedContacts: MutableList<Query<*>> = copyOnWriteList()

  private val selectAccountContactBlock: MutableList<Query<*>> = copyOnWriteList()

  private val selectAllDevices: MutableList<Query<*>> = copyOnWriteList()

  /**
   * This is internal rather than private so other code in the module can reach the listeners of
   * this query.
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

  private val selectPendingSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Holds call_id so that every execute, including a re-run after a change notification, binds the
   * same value again.
   */
  private inner class SelectCallByIdQuery<out T : Any>(
    val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallById, mapper) {
    // The numeric first argument is the key the driver may cache the prepared statement under. It
    // must stay unique to this SQL text, or another statement could be reused in its place.
    override fun execute(): SqlCursor = driver.executeQuery(-1872036932,
        "SELECT * FROM calls WHERE call_id = ?", 1) {
      bindString(1, call_id)
    }

    // The text is only a label naming the .sq file and query; it plays no part in execution.
    override fun toString(): String = "SaatvaDatabase.sq:selectCallById"
  }

  private inner class SelectDeviceByIdQuery<out T : Any>(
    val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDeviceById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(239237300,
        "SELECT * FROM devices WHERE device_id = ?", 1) {
      bindString(1, device_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectDeviceById"
  }

  private inner class SelectMediaByIdQuery<out T : Any>(
    val media_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(1014082282,
        "SELECT * FROM media_refs WHERE media_id = ?", 1) {
      bindString(1, media_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaById"
  }

  /**
   * The SQL text of this query depends on whether message_id is null, so it is not a single fixed
   * statement. It passes null instead of a numeric identifier so the driver does not cache it
   * under one key.
   */
  private inner class SelectMediaByMessageQuery<out T : Any>(
    val message_id: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMediaByMessage, mapper) {
    // A null message_id must be matched with IS, since "= NULL" never matches
    override fun execute(): SqlCursor = driver.executeQuery(null,
        "SELECT * FROM media_refs WHERE message_id " + (if (message_id == null) "IS" else "=") + " ?",
        1) {
      // A null message_id is bound as SQL NULL, which with IS matches rows that have no message. A
      // non-null value is compared with = as usual.
      bindString(1, message_id)
    }

    override fun toString(): String = "SaatvaDatabase.sq:selectMediaByMessage"
  }

  /**
   * Uses the row constructor as the mapper, so the Contacts field order must match the column
   * order of the query.
   */
  override fun searchContacts(query: String): Query<Contacts> = searchContacts(query, ::Contacts)

  /**
   * SELECT * yields columns in table order, and the mapper reads them by position 0 to 9.
   * Reordering or adding table columns shifts every index here. Each !! throws
   * NullPointerException if the matching column holds NULL, so those columns must stay NOT NULL.
   */
  override fun <T : Any> selectBlockedContacts(mapper: (
    id: String,
    user_id: String?,
    display_name: String,
    avatar_url: String?,
    phone_hash: String?,
    email_hash: String?,
    status: Long,
    is_favorite: Long,
    blocked: Long,
    updated_at: Long?,
  ) -> T): Query<T> = Query(-1445603213, selectBlockedContacts, driver, "SaatvaDatabase.sq",
      "selectBlockedContacts", "SELECT * FROM contacts WHERE blocked = 1") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)
    )
  }

  override fun selectBlockedContacts(): Query<Contacts> = selectBlockedContacts(::Contacts)

  /**
   * This is true only when the first column is exactly 1; 0 or any other number gives false. A
   * NULL in that column makes the !! throw instead of returning false.
   */
  override fun selectAccountContactBlock(owner: String, target: String?): Query<Boolean> =
      SelectAccountContactBlockQuery(owner, target) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  /**
   * Devices without last_active_at sort after all others, since NULL is the smallest value in a
   * descending SQLite sort.
   */
  override fun <T : Any> selectAllDevices(mapper: (
    device_id: String,
    device_key: String,
    last_active_at: Long?,
    capabilities: String?,
    owner_account_id: String?,
    owner_installation_id: String?,
    last_status_at: String?,
    created_at: Long,
    updated_at: Long,
    status: Long,
    archived: Long,
    device_type: Long,
    revoked_at: Long?,
    registered_at: Long?,
    last_seen_at: Long?,
    last_synced_at: Long?,
    expires_at: Long?,
  ) -> T): Query<T> = Query(-1885501080, selectAllDevices, driver, "SaatvaDatabase.sq",
      "selectAllDevices", "SELECT * FROM devices ORDER BY last_active_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16)
    )
  }

  override fun selectAllDevices(): Query<Devices> = selectAllDevices(::Devices)

  /**
   * The same 17-column mapping as selectAllDevices; a change to the devices table must be
   * reflected in all three device readers.
   */
  override fun <T : Any> selectDeviceById(device_id: String, mapper: (
    device_id: String,
    device_key: String,
    last_active_at: Long?,
    capabilities: String?,
    owner_account_id: String?,
    owner_installation_id: String?,
    last_status_at: String?,
    created_at: Long,
    updated_at: Long,
    status: Long,
    archived: Long,
    device_type: Long,
    revoked_at: Long?,
    registered_at: Long?,
    last_seen_at: Long?,
    last_synced_at: Long?,
    expires_at: Long?,
  ) -> T): Query<T> = SelectDeviceByIdQuery(device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16)
    )
  }

  override fun selectDeviceById(device_id: String): Query<Devices> = selectDeviceById(device_id,
      ::Devices)

  /**
   * Only rows whose status is exactly 2 are returned. Because SQLite sorts NULL below every value,
   * devices with no last_active_at come last in this descending order.
   */
  override fun <T : Any> selectActiveDevices(mapper: (
    device_id: String,
    device_key: String,
    last_active_at: Long?,
    capabilities: String?,
    owner_account_id: String?,
    owner_installation_id: String?,
    last_status_at: String?,
    created_at: Long,
    updated_at: Long,
    status: Long,
    archived: Long,
    device_type: Long,
    revoked_at: Long?,
    registered_at: Long?,
    last_seen_at: Long?,
    last_synced_at: Long?,
    expires_at: Long?,
  ) -> T): Query<T> = Query(-1343994357, selectActiveDevices, driver, "SaatvaDatabase.sq",
      "selectActiveDevices",
      "SELECT * FROM devices WHERE status = 2 ORDER BY last_active_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16)
    )
  }

  override fun selectActiveDevices(): Query<Devices> = selectActiveDevices(::Devices)

  /**
   * Columns 13 to 15 are read as nullable doubles, so a NULL quality value reaches the mapper as
   * null rather than 0.0.
   */
  override fun <T : Any> selectAllCalls(mapper: (
    call_id: String,
    started_at: Long,
    direction: String,
    ended_at: Long?,
    status: Long,
    encrypted: Long,
    archived: Long,
    metadata: String?,
    provider_hint: String?,
    remote_party_id: String?,
    room_id: String?,
    placed_by_user_id: String?,
    summary_call_status: String?,
    quality_poor_ms: Double?,
    quality_freeze_ms: Double?,
    quality_max_rtt: Double?,
  ) -> T): Query<T> = Query(72963360, selectAllCalls, driver, "SaatvaDatabase.sq", "selectAllCalls",
      "SELECT * FROM calls ORDER BY started_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  override fun selectAllCalls(): Query<Calls> = selectAllCalls(::Calls)

  /**
   * Same 16-column mapping as the other call readers; all three must change together if the calls
   * table changes.
   */
  override fun <T : Any> selectCallById(call_id: String, mapper: (
    call_id: String,
    started_at: Long,
    direction: String,
    ended_at: Long?,
    status: Long,
    encrypted: Long,
    archived: Long,
    metadata: String?,
    provider_hint: String?,
    remote_party_id: String?,
    room_id: String?,
    placed_by_user_id: String?,
    summary_call_status: String?,
    quality_poor_ms: Double?,
    quality_freeze_ms: Double?,
    quality_max_rtt: Double?,
  ) -> T): Query<T> = SelectCallByIdQuery(call_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  override fun selectCallById(call_id: String): Query<Calls> = selectCallById(call_id, ::Calls)

  /**
   * Same SQL and order as selectAllCalls, with no row limit, but registered in its own listener
   * list so its observers are notified separately.
   */
  override fun <T : Any> selectRecentCalls(mapper: (
    call_id: String,
    started_at: Long,
    direction: String,
    ended_at: Long?,
    status: Long,
    encrypted: Long,
    archived: Long,
    metadata: String?,
    provider_hint: String?,
    remote_party_id: String?,
    room_id: String?,
    placed_by_user_id: String?,
    summary_call_status: String?,
    quality_poor_ms: Double?,
    quality_freeze_ms: Double?,
    quality_max_rtt: Double?,
  ) -> T): Query<T> = Query(-1653185458, selectRecentCalls, driver, "SaatvaDatabase.sq",
      "selectRecentCalls", "SELECT * FROM calls ORDER BY started_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
    )
  }

  override fun selectRecentCalls(): Query<Calls> = selectRecentCalls(::Calls)

  /**
   * Column 6 is read as raw bytes and may be null. Columns 3, 5 and 9 to 11 use !! and throw if
   * NULL.
   */
  override fun <T : Any> selectMediaById(media_id: String, mapper: (
    media_id: String,
    owner_conversation_id: String?,
    message_id: String?,
    type: Long,
    content_hash: String?,
    category: Long,
    encrypted_blob: ByteArray?,
    encryption_key_id: String?,
    mime_type: String?,
    transfer_state: Long,
    created_at: Long,
    updated_at: Long,
    bytes_total: Long?,
    bytes_uploaded: Long?,
    storage_uri: String?,
  ) -> T): Query<T> = SelectMediaByIdQuery(media_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getBytes(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getString(14)
    )
  }

  override fun selectMediaById(media_id: String): Query<Media_refs> = selectMediaById(media_id,
      ::Media_refs)

  /**
   * Shares its 15-column mapping with the other media readers, which must be kept in step.
   */
  override fun <T : Any> selectMediaByConversation(conversation_id: String, mapper: (
    media_id: String,
    owner_conversation_id: String?,
    message_id: String?,
    type: Long,
    content_hash: String?,
    category: Long,
    encrypted_blob: ByteArray?,
    encryption_key_id: String?,
    mime_type: String?,
    transfer_state: Long,
    created_at: Long,
    updated_at: Long,
    bytes_total: Long?,
    bytes_uploaded: Long?,
    storage_uri: String?,
  ) -> T): Query<T> = SelectMediaByConversationQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getBytes(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getString(14)
    )
  }

  override fun selectMediaByConversation(conversation_id: String): Query<Media_refs> =
      selectMediaByConversation(conversation_id, ::Media_refs)

  override fun <T : Any> selectMediaByMessage(message_id: String?, mapper: (
    media_id: String,
    owner_conversation_id: String?,
    message_id: String?,
    type: Long,
    content_hash: String?,
    category: Long,
    encrypted_blob: ByteArray?,
    encryption_key_id: String?,
    mime_type: String?,
    transfer_state: Long,
    created_at: Long,
    updated_at: Long,
    bytes_total: Long?,
    bytes_uploaded: Long?,
    storage_uri: String?,
  ) -> T): Query<T> = SelectMediaByMessageQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getLong(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getBytes(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12),
      cursor.getLong(13),
      cursor.getString(14)
    )
  }

  override fun selectMediaByMessage(message_id: String?): Query<Media_refs> =
      selectMediaByMessage(message_id, ::Media_refs)

  /**
   * Columns 0 to 4, 6 and 7 must be non-null, or the !! throws while mapping; only mime_hint may
   * be null.
   */
  override fun <T : Any> selectCurrentPhotoByUser(user_id: String, mapper: (
    photo_id: String,
    user_id: String,
    sha256: String,
    storage_ref: String,
    bytes_len: Long,
    mime_hint: String?,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = SelectCurrentPhotoByUserQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectCurrentPhotoByUser(user_id: String): Query<Profile_photos> =
      selectCurrentPhotoByUser(user_id, ::Profile_photos)

  /**
   * Both user_id and photo_id are passed in, so a photo_id belonging to another user should yield
   * no row.
   */
  override fun <T : Any> selectPhotoById(user_id: String, photo_id: String, mapper: (
    photo_id: String,
    user_id: String,
    sha256: String,
    storage_ref: String,
    bytes_len: Long,
    mime_hint: String?,
    created_at: Long,
    updated_at: Long,
  ) -> T): Query<T> = SelectPhotoByIdQuery(user_id, photo_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectPhotoById(user_id: String, photo_id: String): Query<Profile_photos> =
      selectPhotoById(user_id, photo_id, ::Profile_photos)

  /**
   * Both user_id and sha256 are passed in, so the same hash stored for two users is looked up per
   * user.
   */
  override fun <T : Any> selectPhotoByHash(
    user_id: String,
    sha256: String,
    mapper: (
      photo_id: String,
      user_id: String,
      sha256: String,
      storage_ref: String,
      bytes_len: Long,
      mime_hint: String?,
      created_at: Long,
      updated_at: Long,
    ) -> T,
  ): Query<T> = SelectPhotoByHashQuery(user_id, sha256) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectPhotoByHash(user_id: String, sha256: String): Query<Profile_photos> =
      selectPhotoByHash(user_id, sha256, ::Profile_photos)

  /**
   * This mapper takes one more column than the plain photo queries: deleted_at at position 8, read
   * as nullable text.
   */
  override fun <T : Any> selectCurrentPhotoByUserWithDetails(user_id: String, mapper: (
    photo_id: String,
    user_id: String,
    sha256: String,
    storage_ref: String,
    bytes_len: Long,
    mime_hint: String?,
    created_at: Long,
    updated_at: Long,
    deleted_at: String?,
  ) -> T): Query<T> = SelectCurrentPhotoByUserWithDetailsQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)
    )
  }

  override fun selectCurrentPhotoByUserWithDetails(user_id: String):
      Query<SelectCurrentPhotoByUserWithDetails> = selectCurrentPhotoByUserWithDetails(user_id,
      ::SelectCurrentPhotoByUserWithDetails)

  /**
   * state_blob and every other column use !!, so a row with any NULL column throws during mapping
   * instead of being skipped.
   */
  override fun <T : Any> selectSyncState(
    device_id: String,
    conversation_id: String,
    mapper: (
      device_id: String,
      conversation_id: String,
      state_blob: ByteArray,
      version: String,
      updated_at: Long,
      sync_status: String,
    ) -> T,
  ): Query<T> = SelectSyncStateQuery(device_id, conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBytes(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectSyncState(device_id: String, conversation_id: String): Query<Sync_states> =
      selectSyncState(device_id, conversation_id, ::Sync_states)

  /**
   * payload is read with !!, so a sync operation row with a NULL payload throws while mapping.
   */
  override fun <T : Any> selectPendingSyncOperations(deviceId: String, mapper: (
    id: String,
    timestamp: Long,
    type: String,
    payload: ByteArray,
    retry_count: Long,
    status: String,
  ) -> T): Query<T> = SelectPendingSyncOperationsQuery(deviceId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectPendingSyncOperations(deviceId: String): Query<Sync_operations> =
      selectPendingSyncOperations(deviceId, ::Sync_operations)

  /**
   * The due check compares next_retry_at against whole epoch seconds times 1000, so next_retry_at
   * must be stored in epoch milliseconds. Because strftime('%s') drops the fraction, at 12.9 s
   * "now" reads as 12000 and an item due at 12500 waits until 13 s. The <= means an item due
   * exactly now is included, and ascending order returns the longest-waiting item first.
   */
  override fun <T : Any> selectPendingOutboundQueueItems(mapper: (
    message_id: String,
    payload: ByteArray?,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) -> T): Query<T> = Query(927842122, selectPendingOutboundQueueItems, driver,
      "SaatvaDatabase.sq", "selectPendingOutboundQueueItems",
      "SELECT * FROM outbound_queue WHERE next_retry_at <= strftime('%s','now')*1000 ORDER BY next_retry_at ASC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBytes(1),
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  override fun selectPendingOutboundQueueItems(): Query<Outbound_queue> =
      selectPendingOutboundQueueItems(::Outbound_queue)

}
