/*
 * Holds one device row as an immutable value: its id, owning user, platform and status codes,
 * public key strings, two Long timestamps and one Long per permission column. As a data class it
 * gets field-wise equals, hashCode and copy, and only toString is replaced.
 */
package com.daldato.shared.data.db

data class Devices(
    val device_id: String,
    val user_id: String,
    val platform: Long,
    val device_name: String,
    val identity_key_public: String,
    val signed_pre_key_public: String,
    val pre_key_bundle: String,
    val linked_at: Long,
    val last_active_at: Long,
    val status: Long,
    val permissions_send_messages: Long,
    val permissions_receive_calls: Long,
    val permissions_sync_history: Long,
    val permissions_manage_contacts: Long,
    val permissions_manage_devices: Long,
    val permissions_change_recovery: Long,
    val permissions_view_audit: Long
) {
    /**
     * Lists every field on its own line, including the key strings and pre-key bundle in full.
     * trimMargin strips each line up to the | marker and drops the blank first and last lines.
     */
    override fun toString(): String = """
  |Devices [
  |  device_id: $device_id
  |  user_id: $user_id
  |  platform: $platform
  |  device_name: $device_name
  |  identity_key_public: $identity_key_public
  |  signed_pre_key_public: $signed_pre_key_public
  |  pre_key_bundle: $pre_key_bundle
  |  linked_at: $linked_at
  |  last_active_at: $last_active_at
  |  status: $status
  |  permissions_send_messages: $permissions_send_messages
  |  permissions_receive_calls: $permissions_receive_calls
  |  permissions_sync_history: $permissions_sync_history
  |  permissions_manage_contacts: $permissions_manage_contacts
  |  permissions_manage_devices: $permissions_manage_devices
  |  permissions_change_recovery: $permissions_change_recovery
  |  permissions_view_audit: $permissions_view_audit
  |]
  """.trimMargin()
}
