/*
 * Holds one sync operation record: an id, a Long type, a target id, optional payload bytes, a
 * timestamp and an acknowledged_by string. equals and hashCode treat the nullable payload by its
 * contents.
 */
package com.daldato.shared.data.db

data class Sync_operations(
    val operation_id: String,
    val type: Long,
    val target_id: String,
    val payload: ByteArray?,
    val timestamp: Long,
    val acknowledged_by: String,
) {
  override fun toString(): String = """
  |Sync_operations [
  |  operation_id: $operation_id
  |  type: $type
  |  target_id: $target_id
  |  payload: $payload
  |  timestamp: $timestamp
  |  acknowledged_by: $acknowledged_by
  |]
  """.trimMargin()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Sync_operations) return false
    if (operation_id != other.operation_id) return false
    if (type != other.type) return false
    if (target_id != other.target_id) return false
    // payload compares by content, matching hashCode.
    if (!payload.contentEquals(other.payload)) return false
    if (timestamp != other.timestamp) return false
    if (acknowledged_by != other.acknowledged_by) return false

    return true
  }

  override fun hashCode(): Int {
    var result = operation_id.hashCode()
    result = 31 * result + type.hashCode()
    result = 31 * result + target_id.hashCode()
    // A null payload adds 0 and a non-null one adds its content hash, so two records whose
    // payloads are both null, or hold the same bytes, hash alike.
    result = 31 * result + (payload?.contentHashCode() ?: 0)
    result = 31 * result + timestamp.hashCode()
    result = 31 * result + acknowledged_by.hashCode()

    return result
  }
}
