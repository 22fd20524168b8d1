/*
 * Describes one file in a backup by its path, size and SHA-256 digest bytes.
 */
package com.daldato.shared.data.db

data class Backup_files (
    val backup_id: String,
    val path: String,
    val size: Long,
    val sha256: ByteArray
) {
    /**
     * contentToString lists the digest's bytes, where a plain ByteArray would print only its type
     * and identity hash.
     */
    override fun toString(): String = """
  |Backup_files [
  |  backup_id: $backup_id
  |  path: $path
  |  size: $size
  |  sha256: ${sha256.contentToString()}
  |]
  """.trimMargin()
}
