/*
 * Immutable record of one participant, keyed by call, user and device ids, with nullable join and
 * leave times and Long codes for role, media state and position.
 */
package com.daldato.shared.data.db

public data class Call_participants(
  public val call_id: String,
  public val user_id: String,
  public val device_id: String,
  public val joined_at: Long?,
  public val left_at: Long?,
  public val role: Long,
  public val media_state: Long,
  public val position: Long,
) {
  override fun toString(): String = """
  |Call_participants [
  |  call_id: $call_id
  |  user_id: $user_id
  |  device_id: $device_id
  |  joined_at: $joined_at
  |  left_at: $left_at
  |  role: $role
  |  media_state: $media_state
  |  position: $position
  |]
  """.trimMargin()
}
