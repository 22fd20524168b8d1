/*
 * Holds one media row's values and binds all fifteen into a prepared statement when invoked,
 * mixing string, long and byte parameters by fixed index.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertMediaBinder(
  val mediaId: String,
  val conversationId: String,
  val messageId: String,
  val type: Long,
  val mimeType: String,
  val sizeBytes: Long,
  val sha256: ByteArray,
  val encryptedBlobUri: String,
  val thumbnailUri: String,
  val width: Long?,
  val height: Long?,
  val durationMs: Long?,
  val uploadedAt: Long,
  val uploadStatus: Long,
  val encryptionKey: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, mediaId)
    statement.bindString(2, conversationId)
    statement.bindString(3, messageId)
    statement.bindLong(4, type)
    statement.bindString(5, mimeType)
    statement.bindLong(6, sizeBytes)
    // The digest is bound as a blob at index 7. The array is referenced, not copied, so any change
    // to it before invoke runs reaches the statement.
    statement.bindBytes(7, sha256)
    statement.bindString(8, encryptedBlobUri)
    statement.bindString(9, thumbnailUri)
    // width, height and durationMs are nullable, and a null binds SQL NULL. For example, an item
    // created with durationMs = null binds NULL at index 12.
    statement.bindLong(10, width)
    statement.bindLong(11, height)
    statement.bindLong(12, durationMs)
    statement.bindLong(13, uploadedAt)
    statement.bindLong(14, uploadStatus)
    statement.bindString(15, encryptionKey)
  }
}
