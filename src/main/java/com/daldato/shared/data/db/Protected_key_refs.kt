/*
 * Holds a five-field record keyed by a Long id and prints every field on its own labelled line.
 */
package com.daldato.shared.data.db

data class Protected_key_refs(
  val id: Long,
  val kind: String,
  val context_id: String,
  val sender_device_id: String,
  val initialized: Long
) {
  override fun toString(): String = """
  |Protected_key_refs [
  |  id: $id
  |  kind: $kind
  |  context_id: $context_id
  |  sender_device_id: $sender_device_id
  |  initialized: $initialized
  |]
  """.trimMargin()
}
