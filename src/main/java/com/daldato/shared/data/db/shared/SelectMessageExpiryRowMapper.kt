/*
 * Builds a Message_expiry from four column values, in the same order as
 * SelectMessageExpiryCursorMapper reads them.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Message_expiry

/**
 * ttl_seconds_set_by_mine stays nullable, so a NULL in column 3 reaches the constructor as null.
 */
internal object SelectMessageExpiryRowMapper : (String, String, Long, Long?) -> Message_expiry {
  public override fun invoke(
    message_id_: String,
    peer_device_id: String,
    ttl_seconds: Long,
    ttl_seconds_set_by_mine: Long?,
  ): Message_expiry = Message_expiry(
    message_id_,
    peer_device_id,
    ttl_seconds,
    ttl_seconds_set_by_mine,
  )
}
