/*
 * Holds one outbound queue row as plain values: a byte payload, an attempt count and two Long
 * times.
 */
package com.daldato.shared.data.db

data class Outbound_queue(
    val id: String,
    val payload: ByteArray,
    val attempts: Long,
    val next_retry_at: Long,
    val created_at: Long,
) {
    /**
     * contentToString prints the payload's bytes, where a ByteArray's own toString would show only
     * its identity.
     */
    override fun toString(): String = """
  |Outbound_queue [
  |  id: $id
  |  payload: ${payload.contentToString()}
  |  attempts: $attempts
  |  next_retry_at: $next_retry_at
  |  created_at: $created_at
  |]
  """.trimMargin()
}
