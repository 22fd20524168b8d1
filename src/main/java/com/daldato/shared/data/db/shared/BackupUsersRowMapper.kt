package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.BackupUsers

private object BackupUsersRowMapper : Function3<String, String, String, BackupUsers> {
  /**
   * Arguments pass through by position; swapping two of these String arguments would still
   * compile.
   */
  public override operator fun invoke(
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ): BackupUsers  = BackupUsers(
    user_id,
    phone_number_hash,
    display_name
  )
}
