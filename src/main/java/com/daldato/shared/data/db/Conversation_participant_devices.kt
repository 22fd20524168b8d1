/*
 * Holds one conversation, user and device triple with a position, as an immutable data class whose
 * equality and hashing cover all four properties.
 */
package com.daldato.shared.data.db

public data class Conversation_participant_devices(
  public val conversation_id: String,
  public val user_id: String,
  public val device_id: String,
  public val position: Long,
) {
  override fun toString(): String = """
      |Conversation_participant_devices [
      |  conversation_id: $conversation_id
      |  user_id: $user_id
      |  device_id: $device_id
      |  position: $position
      |]
      """.trimMargin()
}
