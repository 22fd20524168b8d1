/*
 * Builds a Devices value from seventeen column values, and its parameter types match the lambda
 * SelectAllDevicesCursorMapper takes, so the two together turn a cursor row into a Devices.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Devices

/**
 * Seventeen input types followed by the Devices result type make up Function17's eighteen type
 * arguments.
 */
private object SelectAllDevicesRowMapper : Function17<String, String, Long, String, String, String,
    String, Long, Long, Long, Long, Long, Long, Long, Long, Long, Long, Devices> {
  /**
   * Arguments are forwarded unchanged and in the same order, and none of them is nullable.
   */
  override fun invoke(
    device_id: String,
    user_id: String,
    registration_id: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    signed_pre_key_id: Long,
    signed_pre_key_signature: Long,
    available_pre_keys: Long,
    created_at: Long,
    last_active_at: Long,
    key_bundle_version: Long,
    sealed_sender_certificate: Long,
    sync_to_android: Long,
    sync_to_macos: Long,
    sync_to_web: Long,
  ): Devices = Devices(
    device_id,
    user_id,
    registration_id,
    device_name,
    identity_key_public,
    signed_pre_key_public,
    pre_key_bundle,
    signed_pre_key_id,
    signed_pre_key_signature,
    available_pre_keys,
    created_at,
    last_active_at,
    key_bundle_version,
    sealed_sender_certificate,
    sync_to_android,
    sync_to_macos,
    sync_to_web
  )
}
