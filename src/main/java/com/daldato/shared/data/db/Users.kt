/*
 * Holds one user record as a plain value: identity, profile text, timestamps and a set of
 * settings, with flags and options typed as Long and optional fields as nullable; toString renders
 * every field on its own line.
 */
package com.daldato.shared.data.db

/**
 * Being a data class, equals, hashCode and copy cover every constructor property, so two rows
 * match only if all nineteen values match.
 */
data class Users(
  val user_id: String,
  val phone_number_hash: String,
  val username: String?,
  val display_name: String,
  val avatar_uri: String?,
  val created_at: Long,
  val updated_at: Long,
  val status: Long,
  val settings_language: Long,
  val settings_notifications_enabled: Long,
  val settings_media_auto_download: Long,
  val settings_disappearing_timer_seconds: Long?,
  val settings_theme: String,
  val my_thought: String?,
  val profile_updated_at: Long,
  val settings_contact_discovery_enabled: Long,
  val settings_call_notifications_enabled: Long,
  val settings_backup_enabled: Long,
  val settings_reduced_motion: Long,
) {
  /**
   * trimMargin drops each line's indentation up to and including "|" and removes the blank first
   * and last lines, so a field prints as "  user_id: abc" and a null username prints as "
   * username: null".
   */
  override fun toString(): String = """
  |Users [
  |  user_id: $user_id
  |  phone_number_hash: $phone_number_hash
  |  username: $username
  |  display_name: $display_name
  |  avatar_uri: $avatar_uri
  |  created_at: $created_at
  |  updated_at: $updated_at
  |  status: $status
  |  settings_language: $settings_language
  |  settings_notifications_enabled: $settings_notifications_enabled
  |  settings_media_auto_download: $settings_media_auto_download
  |  settings_disappearing_timer_seconds: $settings_disappearing_timer_seconds
  |  settings_theme: $settings_theme
  |  my_thought: $my_thought
  |  profile_updated_at: $profile_updated_at
  |  settings_contact_discovery_enabled: $settings_contact_discovery_enabled
  |  settings_call_notifications_enabled: $settings_call_notifications_enabled
  |  settings_backup_enabled: $settings_backup_enabled
  |  settings_reduced_motion: $settings_reduced_motion
  |]
  """.trimMargin()
}
