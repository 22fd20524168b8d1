/*
 * Holds a user_id and device_id record with a required otp_verified_at Long. The profile, setup
 * and completion fields may each be null, and toString prints the word null for them.
 */
package com.daldato.shared.data.db

data class Onboarding_progress(
    val user_id: String,
    val device_id: String,
    val otp_verified_at: Long,
    val profile_completed_at: Long?,
    val setup_choice: String?,
    val setup_completed_at: Long?,
    val completed_at: Long?,
) {
    override fun toString(): String = """
  |Onboarding_progress [
  |  user_id: $user_id
  |  device_id: $device_id
  |  otp_verified_at: $otp_verified_at
  |  profile_completed_at: $profile_completed_at
  |  setup_choice: $setup_choice
  |  setup_completed_at: $setup_completed_at
  |  completed_at: $completed_at
  |]
  """.trimMargin()
}
