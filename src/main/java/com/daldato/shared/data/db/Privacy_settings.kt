/*
 * Holds one user's privacy settings keyed by user_id. Every setting is stored as a Long, and only
 * disappearing_messages_default may be null.
 */
package com.daldato.shared.data.db

data class Privacy_settings(
    val user_id: String,
    val last_seen_visibility: Long,
    val read_receipts_enabled: Long,
    val profile_photo_visibility: Long,
    val about_visibility: Long,
    val groups_visibility: Long,
    val disappearing_messages_default: Long?,
    val fingerprint_lock_enabled: Long,
    val two_step_verification_enabled: Long,
) {
    /**
     * Puts each field on its own line. trimMargin removes the indent up to and including each
     * leading pipe, and a null default prints as the text null.
     */
    override fun toString(): String = """
  |Privacy_settings [
  |  user_id: $user_id
  |  last_seen_visibility: $last_seen_visibility
  |  read_receipts_enabled: $read_receipts_enabled
  |  profile_photo_visibility: $profile_photo_visibility
  |  about_visibility: $about_visibility
  |  groups_visibility: $groups_visibility
  |  disappearing_messages_default: $disappearing_messages_default
  |  fingerprint_lock_enabled: $fingerprint_lock_enabled
  |  two_step_verification_enabled: $two_step_verification_enabled
  |]
  """.trimMargin()
}
