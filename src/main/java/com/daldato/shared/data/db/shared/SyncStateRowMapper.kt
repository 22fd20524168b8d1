/*
 * Builds a Sync_states from six column values by passing them in order to its constructor. Its
 * signature matches the mapper that SyncStateCursorMapper takes.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Sync_states

internal object SyncStateRowMapper : (String, String, ByteArray, String, Long, String) -> Sync_states {
  /**
   * All parameters are non-nullable, so a caller must supply every value, including merkle_root.
   */
  override operator fun invoke(
    device_id_: String,
    conversation_id_: String,
    merkle_root: ByteArray,
    vector_clock: String,
    sync_version: Long,
    pending_operations: String
  ): Sync_states = Sync_states(device_id_, conversation_id_, merkle_root, vector_clock, sync_version,
                pending_operations)
}
