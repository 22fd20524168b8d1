/*
 * Holds one reference row as plain values: a Long id, a purpose, a Long generation and a status.
 */
package com.daldato.shared.data.db

data class Protected_identity_refs(
    val id: Long,
    val purpose: String,
    val generation: Long,
    val status: String,
) {
    override fun toString(): String = """
  |Protected_identity_refs [
  |  id: $id
  |  purpose: $purpose
  |  generation: $generation
  |  status: $status
  |]
  """.trimMargin()
}
