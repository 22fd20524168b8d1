/*
 * Links a reporter to a reported user id with a reason, report time and Long status, printed as a
 * labelled block.
 */
package com.daldato.shared.data.db

data class Reported_users(
  val reporter_user_id: String,
  val reported_user_id: String,
  val reason: String,
  val reported_at: Long,
  val status: Long
) {
  override fun toString(): String = """
  |Reported_users [
  |  reporter_user_id: $reporter_user_id
  |  reported_user_id: $reported_user_id
  |  reason: $reason
  |  reported_at: $reported_at
  |  status: $status
  |]
  """.trimMargin()
}
