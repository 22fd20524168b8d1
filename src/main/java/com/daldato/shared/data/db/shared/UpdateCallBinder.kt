package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateCallBinder(
  private val type: Long,
  private val initiator_device_id: String,
  private val started_at: Long,
  private val connected_at: Long?,
  private val ended_at: Long?,
  private val end_reason: Long,
  private val recording_ref_id: String,
  private val transcript_ref_id: String,
  private val summary_ref_id: String,
  private val metadata_ice_servers: String,
  private val metadata_sfu_endpoint: String,
  private val metadata_e2ee_key_fingerprint: String,
  private val metadata_avg_latency_ms: Double?,
  private val metadata_packet_loss_percent: Double?,
  private val metadata_jitter_ms: Double?,
  private val call_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * Nullable timestamps and the three Double metrics are bound as SQL NULL when absent. call_id is
   * bound last, at position 16, after the fifteen column values. Positions 7–12 are all Strings,
   * so a misordering there compiles without error.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, type)
    statement.bindString(2, initiator_device_id)
    statement.bindLong(3, started_at)
    statement.bindLong(4, connected_at)
    statement.bindLong(5, ended_at)
    statement.bindLong(6, end_reason)
    statement.bindString(7, recording_ref_id)
    statement.bindString(8, transcript_ref_id)
    statement.bindString(9, summary_ref_id)
    statement.bindString(10, metadata_ice_servers)
    statement.bindString(11, metadata_sfu_endpoint)
    statement.bindString(12, metadata_e2ee_key_fingerprint)
    statement.bindDouble(13, metadata_avg_latency_ms)
    statement.bindDouble(14, metadata_packet_loss_percent)
    statement.bindDouble(15, metadata_jitter_ms)
    statement.bindString(16, call_id)
  }
}
