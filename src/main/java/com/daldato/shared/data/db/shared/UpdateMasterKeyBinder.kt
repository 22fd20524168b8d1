/*
 * When invoked, binds the single key_material byte array to parameter 1 of the given prepared
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateMasterKeyBinder(
  private val key_material: ByteArray,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindBytes(1, key_material)
  }
}
