package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Message_expiry

private object BackupExpiryRowMapper : Function4<String, String, Long, Long?, Message_expiry> {
  /**
   * Arguments pass through by position, so their order must match Message_expiry's constructor.
   */
  public override operator fun invoke(
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    deleted_at: Long?,
  ): Message_expiry  = Message_expiry(
    message_id,
    peer_device_id,
    expires_at,
    deleted_at
  )
}
