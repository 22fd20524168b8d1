/*
 * Holds one backup user row: an id, a hashed phone number and a display name.
 */
package com.daldato.shared.data.db

data class BackupUsers (
    val user_id: String,
    val phone_number_hash: String,
    val display_name: String
) {
    override fun toString(): String = """
  |BackupUsers [
  |  user_id: $user_id
  |  phone_number_hash: $phone_number_hash
  |  display_name: $display_name
  |]
  """.trimMargin()
}
