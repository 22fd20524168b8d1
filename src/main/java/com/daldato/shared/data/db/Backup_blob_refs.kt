/*
 * Pairs a backup id with one blob reference, which toString prints as a margin-trimmed listing.
 */
package com.daldato.shared.data.db

data class Backup_blob_refs (
    val backup_id: String,
    val blob_ref: String
) {
    override fun toString(): String = """
  |Backup_blob_refs [
  |  backup_id: $backup_id
  |  blob_ref: $blob_ref
  |]
  """.trimMargin()
}
