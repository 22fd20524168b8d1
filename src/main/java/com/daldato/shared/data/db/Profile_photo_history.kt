/*
 * Records one action on a user's profile photo, linking photo_id to attachment_id. The action is
 * kept as free text with a Long performed_at.
 */
package com.daldato.shared.data.db

data class Profile_photo_history(
    val user_id: String,
    val photo_id: String,
    val attachment_id: String,
    val action: String,
    val performed_at: Long,
) {
    override fun toString(): String = """
  |Profile_photo_history [
  |  user_id: $user_id
  |  photo_id: $photo_id
  |  attachment_id: $attachment_id
  |  action: $action
  |  performed_at: $performed_at
  |]
  """.trimMargin()
}
