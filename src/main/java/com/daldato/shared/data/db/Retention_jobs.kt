/*
 * Pairs a job kind with a reference and prints both on labelled lines.
 */
package com.daldato.shared.data.db

data class Retention_jobs(
  val kind: String,
  val reference: String
) {
  override fun toString(): String = """
  |Retention_jobs [
  |  kind: $kind
  |  reference: $reference
  |]
  """.trimMargin()
}
