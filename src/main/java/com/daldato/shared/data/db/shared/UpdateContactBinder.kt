/*
 * Binds the ten values of a contact update to a prepared statement in constructor order: the six
 * text fields go to parameters 1 to 6 and the four numbers to parameters 7 to 10.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateContactBinder(
  private val contact_id: String,
  private val owner_user_id: String,
  private val contact_user_id: String,
  private val phone_hash: String,
  private val display_name: String,
  private val avatar_uri: String,
  private val added_at: Long,
  private val source: Long,
  private val blocked: Long,
  private val favorite: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override operator fun invoke(statement: SqlPreparedStatement) {
    // Positions are one-based and must line up with the placeholders of the statement this binder
    // is applied to.
    statement.bindString(1, contact_id)
    statement.bindString(2, owner_user_id)
    statement.bindString(3, contact_user_id)
    statement.bindString(4, phone_hash)
    statement.bindString(5, display_name)
    statement.bindString(6, avatar_uri)
    statement.bindLong(7, added_at)
    statement.bindLong(8, source)
    statement.bindLong(9, blocked)
    statement.bindLong(10, favorite)
  }
}
