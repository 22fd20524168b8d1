/*
 * Builds a Calls value from sixteen column values already read from a row, passing each one in the
 * same order to the Calls constructor. Its function type matches the mapper that
 * RecentCallsCursorMapper accepts, so it can be handed there.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Calls

internal object CallsRowMapper : (String, Long, String, Long, Long?, Long?, Long, String?,
    String?, String?, String, String?, String?, Double?, Double?, Double?) -> Calls {
  /**
   * Nullable parameters such as answered_at or rtt_ms are passed through as null, with no check or
   * conversion.
   */
  override operator fun invoke(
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
  ): Calls = Calls(call_id, started_at, initiator_device_id, created_at, answered_at,
                ended_at, duration, status, media_type, end_reason, metadata_ice_servers,
                local_device_id, remote_device_id, rtt_ms, jitter_ms, packet_loss)
}
