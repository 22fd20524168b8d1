/*
 * Carries one sync-state record as immutable values, with a multi-line toString.
 */
package com.daldato.shared.data.db

data class Sync_states(
    val device_id: String,
    val conversation_id: String,
    val merkle_root: ByteArray,
    val vector_clock: String,
    val last_synced_at: Long,
    val pending_operations: String
) {
    /**
     * The byte array goes through contentToString so its bytes appear; interpolating the array
     * itself would show only its identity.
     */
    override fun toString(): String = """
  |Sync_states [
  |  device_id: $device_id
  |  conversation_id: $conversation_id
  |  merkle_root: ${merkle_root.contentToString()}
  |  vector_clock: $vector_clock
  |  last_synced_at: $last_synced_at
  |  pending_operations: $pending_operations
  |]
  """.trimMargin()
}
