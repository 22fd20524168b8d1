/*
 * Immutable record pairing a blocker id with a blocked id and a Long blocked_at; equality compares
 * all three fields.
 */
package com.daldato.shared.data.db

public data class Blocked_users(
  public val blocker_user_id: String,
  public val blocked_user_id: String,
  public val blocked_at: Long,
) {
  override fun toString(): String = """
  |Blocked_users [
  |  blocker_user_id: $blocker_user_id
  |  blocked_user_id: $blocked_user_id
  |  blocked_at: $blocked_at
  |]
  """.trimMargin()
}
