/*
 * Holds one expiry row per message and peer device. expires_at is always present, expired_at may
 * be null, and toString labels all four fields.
 */
package com.daldato.shared.data.db

public data class Message_expiry(
  public val message_id: String,
  public val peer_device_id: String,
  public val expires_at: Long,
  public val expired_at: Long?,
) {
  public override fun toString(): String = """
  |Message_expiry [
  |  message_id: $message_id
  |  peer_device_id: $peer_device_id
  |  expires_at: $expires_at
  |  expired_at: $expired_at
  |]
  """.trimMargin()
}
