/*
 * Records one backup's creation time, source device id, total size in bytes and version number
 * under its backup id.
 */
package com.daldato.shared.data.db

data class Backup_metadata (
    val backup_id: String,
    val created_at: Long,
    val device_id: String,
    val size_bytes: Long,
    val version: Long
) {
    override fun toString(): String = """
  |Backup_metadata [
  |  backup_id: $backup_id
  |  created_at: $created_at
  |  device_id: $device_id
  |  size_bytes: $size_bytes
  |  version: $version
  |]
  """.trimMargin()
}
