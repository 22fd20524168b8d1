/*
 * Builds a Sync_operations from the six values SelectAllSyncOperationsCursorMapper reads,
 * forwarding each unchanged and in order; payload_encrypted is the only nullable one.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Sync_operations

private object SelectAllSyncOperationsRowMapper : Function6<String, Long, String, ByteArray?, Long,
    String, Sync_operations> {
  override fun invoke(
    operation_id: String,
    op_type: Long,
    target_id: String,
    payload_encrypted: ByteArray?,
    vector_clock: Long,
    acknowledged_by: String,
  ): Sync_operations = Sync_operations(
    operation_id,
    op_type,
    target_id,
    payload_encrypted,
    vector_clock,
    acknowledged_by
  )
}
