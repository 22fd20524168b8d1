/*
 * Maps each SqlCursor row of twenty-two columns to a value. It reads every column by position with
 * the getter for its type and passes them, in order, to the supplied mapper, which decides what
 * object a row becomes.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectMessagesByConversationCursorMapper(
  private val mapper: (
    String,
    String,
    String,
    Long,
    Long,
    ByteArray,
    String?,
    String?,
    String?,
    Long,
    Long,
    String?,
    Long,
    Long?,
    Long?,
    Long?,
    Long,
    String,
    String,
    String,
    String,
    String,
  ) -> Any?,
) : (SqlCursor) -> Any? {
  /**
   * Seven columns may hold NULL: 6, 7, 8, 11, 13, 14 and 15, which pass through as null. All
   * others are forced with !!, so a NULL in, say, column 5 throws NullPointerException before the
   * mapper is called.
   */
  override fun invoke(cursor: SqlCursor): Any? = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!,
    cursor.getLong(4)!!,
    cursor.getBytes(5)!!,
    cursor.getString(6),
    cursor.getString(7),
    cursor.getString(8),
    cursor.getLong(9)!!,
    cursor.getLong(10)!!,
    cursor.getString(11),
    cursor.getLong(12)!!,
    cursor.getLong(13),
    cursor.getLong(14),
    cursor.getLong(15),
    cursor.getLong(16)!!,
    cursor.getString(17)!!,
    cursor.getString(18)!!,
    cursor.getString(19)!!,
    cursor.getString(20)!!,
    cursor.getString(21)!!,
  )
}
