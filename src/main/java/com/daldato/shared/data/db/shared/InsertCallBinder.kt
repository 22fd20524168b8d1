package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Sixteen values bound at indexes 1 through 16 in constructor order; adding a column shifts every
 * later index.
 */
internal class InsertCallBinder(
  private val callId: String,
  private val type: Long,
  private val initiatorDeviceId: String,
  private val startedAt: Long,
  private val connectedAt: Long?,
  private val endedAt: Long?,
  private val endReason: Long,
  private val recordingRefId: String,
  private val transcriptRefId: String,
  private val summaryRefId: String,
  private val metadataIceServers: String,
  private val metadataSfuEndpoint: String,
  private val metadataE2eeKeyFingerprint: String,
  private val metadataAvgLatencyMs: Double?,
  private val metadataPacketLossPercent: Double?,
  private val metadataJitterMs: Double?,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, callId)
    execute.bindLong(2, type)
    execute.bindString(3, initiatorDeviceId)
    execute.bindLong(4, startedAt)
    // connectedAt and endedAt may be null, and are then stored as SQL NULL.
    execute.bindLong(5, connectedAt)
    execute.bindLong(6, endedAt)
    execute.bindLong(7, endReason)
    execute.bindString(8, recordingRefId)
    execute.bindString(9, transcriptRefId)
    execute.bindString(10, summaryRefId)
    execute.bindString(11, metadataIceServers)
    execute.bindString(12, metadataSfuEndpoint)
    execute.bindString(13, metadataE2eeKeyFingerprint)
    // The three metric values may be null, and are then stored as SQL NULL.
    execute.bindDouble(14, metadataAvgLatencyMs)
    execute.bindDouble(15, metadataPacketLossPercent)
    execute.bindDouble(16, metadataJitterMs)
  }
}
