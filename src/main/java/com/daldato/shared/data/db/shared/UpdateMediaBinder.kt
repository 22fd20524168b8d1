/*
 * Captures fifteen media values and, when invoked with a SqlPreparedStatement, binds them to
 * parameters 1 through 15 in constructor order. It uses bindBytes for the sha256 digest and
 * bindString or bindLong for the rest.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateMediaBinder(
  private val media_id: String,
  private val conversation_id: String,
  private val message_id: String,
  private val type: Long,
  private val mime_type: String,
  private val size_bytes: Long,
  private val sha256: ByteArray,
  private val encrypted_blob_uri: String,
  private val thumbnail_uri: String,
  private val width: Long?,
  private val height: Long?,
  private val duration_ms: Long?,
  private val uploaded_at: Long,
  private val upload_status: Long,
  private val encryption_key: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, media_id)
    statement.bindString(2, conversation_id)
    statement.bindString(3, message_id)
    statement.bindLong(4, type)
    statement.bindString(5, mime_type)
    statement.bindLong(6, size_bytes)
    // sha256 is a ByteArray here, so it is bound as raw bytes at index 7 rather than as text.
    statement.bindBytes(7, sha256)
    statement.bindString(8, encrypted_blob_uri)
    statement.bindString(9, thumbnail_uri)
    // width, height and duration_ms are nullable, and bindLong accepts a Long?, so a null in any
    // of them binds SQL NULL at indexes 10 to 12.
    statement.bindLong(10, width)
    statement.bindLong(11, height)
    statement.bindLong(12, duration_ms)
    statement.bindLong(13, uploaded_at)
    statement.bindLong(14, upload_status)
    statement.bindString(15, encryption_key)
  }
}
