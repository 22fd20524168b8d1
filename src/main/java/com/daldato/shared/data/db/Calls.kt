/*
 * Immutable record of one call: its id, a Long type, the initiating device, a start time with
 * nullable connect and end times, an end-reason code, and nullable recording, transcript and
 * summary reference ids. Metadata for ICE servers, SFU endpoint, E2EE key fingerprint and quality
 * statistics sits in flat fields, and only metadata_ice_servers among them is non-null.
 */
package com.daldato.shared.data.db

public data class Calls(
  public val call_id: String,
  public val type: Long,
  public val initiator_device_id: String,
  public val started_at: Long,
  public val connected_at: Long?,
  public val ended_at: Long?,
  public val end_reason: Long,
  public val recording_ref_id: String?,
  public val transcript_ref_id: String?,
  public val summary_ref_id: String?,
  public val metadata_ice_servers: String,
  public val metadata_sfu_endpoint: String?,
  public val metadata_e2ee_key_fingerprint: String?,
  public val metadata_avg_latency_ms: Double?,
  public val metadata_packet_loss_percent: Double?,
  public val metadata_jitter_ms: Double?,
) {
  /**
   * trimMargin strips each line's indent through the leading pipe, so every field prints on its
   * own line and null values print as the text null.
   */
  override fun toString(): String = """
  |Calls [
  |  call_id: $call_id
  |  type: $type
  |  initiator_device_id: $initiator_device_id
  |  started_at: $started_at
  |  connected_at: $connected_at
  |  ended_at: $ended_at
  |  end_reason: $end_reason
  |  recording_ref_id: $recording_ref_id
  |  transcript_ref_id: $transcript_ref_id
  |  summary_ref_id: $summary_ref_id
  |  metadata_ice_servers: $metadata_ice_servers
  |  metadata_sfu_endpoint: $metadata_sfu_endpoint
  |  metadata_e2ee_key_fingerprint: $metadata_e2ee_key_fingerprint
  |  metadata_avg_latency_ms: $metadata_avg_latency_ms
  |  metadata_packet_loss_percent: $metadata_packet_loss_percent
  |  metadata_jitter_ms: $metadata_jitter_ms
  |]
  """.trimMargin()
}
