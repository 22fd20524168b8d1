/*
 * Binds a purpose string at index 1 and raw key bytes at index 2. This class holds the array by
 * reference, so its contents are read only when invoke runs.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertIdentityKeyBinder(
  val purpose: String,
  val keyMaterial: ByteArray,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, purpose)
    statement.bindBytes(2, keyMaterial)
  }
}
