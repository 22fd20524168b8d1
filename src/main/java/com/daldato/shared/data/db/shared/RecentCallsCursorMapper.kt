/*
 * Reads one SqlCursor row by column index and hands the sixteen values, in index order, to the
 * mapper supplied at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class RecentCallsCursorMapper(
  private val mapper: (
    call_id: String,
    started_at: Long,
    initiator_device_id: String,
    created_at: Long,
    answered_at: Long?,
    ended_at: Long?,
    duration: Long,
    status: String?,
    media_type: String?,
    end_reason: String?,
    metadata_ice_servers: String,
    local_device_id: String?,
    remote_device_id: String?,
    rtt_ms: Double?,
    jitter_ms: Double?,
    packet_loss: Double?
  ) -> Any
) : (SqlCursor) -> Any {
  /**
   * Indexes 0 to 3, 6 and 10 use !!, so a NULL there throws NullPointerException and the mapper is
   * not called. The other columns may be null: a NULL in column 4 calls the mapper with
   * answered_at = null. The query's column order must match these indexes.
   */
  override operator fun invoke(cursor: SqlCursor) = mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getDouble(13),
      cursor.getDouble(14),
      cursor.getDouble(15)
  )
}
