/*
 * Immutable pairing of a call id with a storage key; equality and hashing use both values.
 */
package com.daldato.shared.data.db

public data class Call_reference_storage(
  public val call_id: String,
  public val storage_key: String,
) {
  override fun toString(): String = """
  |Call_reference_storage [
  |  call_id: $call_id
  |  storage_key: $storage_key
  |]
  """.trimMargin()
}
