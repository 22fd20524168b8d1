/*
 * Wraps six column values in a Sync_operations by passing them in order to its constructor. Its
 * signature matches the mapper type of SyncOperationCursorMapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Sync_operations

internal object SyncOperationRowMapper : (String, Long, String, ByteArray?, Long, String) ->
    Sync_operations {
  /**
   * payload is the only nullable parameter and is passed through as null when the column is NULL.
   */
  override operator fun invoke(
    operation_id_: String,
    sequence_number: Long,
    target_id: String,
    payload: ByteArray?,
    created_at: Long,
    acknowledged_by: String
  ): Sync_operations = Sync_operations(operation_id_, sequence_number, target_id, payload,
                created_at, acknowledged_by)
}
