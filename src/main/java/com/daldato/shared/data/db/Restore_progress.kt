/*
 * Tracks restore progress for each reference under a Long id, with SQL completion stored as a
 * Long.
 */
package com.daldato.shared.data.db

data class Restore_progress(
  val id: Long,
  val reference: String,
  val sql_complete: Long
) {
  override fun toString(): String = """
  |Restore_progress [
  |  id: $id
  |  reference: $reference
  |  sql_complete: $sql_complete
  |]
  """.trimMargin()
}
