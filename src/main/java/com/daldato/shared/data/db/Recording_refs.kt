/*
 * Holds one call recording's metadata, with duration in milliseconds and all participants packed
 * into one String.
 */
package com.daldato.shared.data.db

data class Recording_refs(
  val recording_id: String,
  val call_id: String,
  val consent_proof: String,
  val encrypted_uri: String,
  val duration_ms: Long,
  val format: String,
  val created_at: Long,
  val participants: String
) {
  /**
   * trimMargin cuts each line up to its bar and drops the blank first and last lines.
   */
  override fun toString(): String = """
  |Recording_refs [
  |  recording_id: $recording_id
  |  call_id: $call_id
  |  consent_proof: $consent_proof
  |  encrypted_uri: $encrypted_uri
  |  duration_ms: $duration_ms
  |  format: $format
  |  created_at: $created_at
  |  participants: $participants
  |]
  """.trimMargin()
}
