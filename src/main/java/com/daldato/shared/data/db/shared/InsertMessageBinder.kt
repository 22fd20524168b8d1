/*
 * Holds one message row and binds its twenty-two values into a prepared statement when invoked.
 * The envelope is bound as bytes. The plaintext cache and metadata parts are bound as separate
 * strings. Timestamps, counters and codes are bound as longs.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertMessageBinder(
  val messageId: String,
  val conversationId: String,
  val senderDeviceId: String,
  val sentAt: Long,
  val receivedAt: Long,
  val envelope: ByteArray,
  val plaintextCacheContent: String,
  val plaintextCacheMediaRefs: String,
  val plaintextCacheEncryptedWith: String,
  val type: Long,
  val status: Long,
  val replyTo: String,
  val editRevision: Long,
  val disappearingTimerSeconds: Long?,
  val deletedAt: Long?,
  val deletedScope: Long?,
  val synced: Long,
  val reactions: String,
  val metadataMentions: String,
  val metadataLinks: String,
  val metadataHashtags: String,
  val metadataLanguageHints: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, messageId)
    statement.bindString(2, conversationId)
    statement.bindString(3, senderDeviceId)
    statement.bindLong(4, sentAt)
    statement.bindLong(5, receivedAt)
    // The envelope is the only blob parameter. Its array is held by reference, so whatever it
    // contains at the moment invoke runs is what gets bound.
    statement.bindBytes(6, envelope)
    statement.bindString(7, plaintextCacheContent)
    statement.bindString(8, plaintextCacheMediaRefs)
    statement.bindString(9, plaintextCacheEncryptedWith)
    statement.bindLong(10, type)
    statement.bindLong(11, status)
    statement.bindString(12, replyTo)
    statement.bindLong(13, editRevision)
    // Indices 14 to 16 take the three nullable values, and a null becomes SQL NULL. For example,
    // deletedAt = null binds NULL at index 15.
    statement.bindLong(14, disappearingTimerSeconds)
    statement.bindLong(15, deletedAt)
    statement.bindLong(16, deletedScope)
    statement.bindLong(17, synced)
    // Indices 18 to 22 are the last five string placeholders, so the statement is expected to list
    // its parameters in this same order up to index 22.
    statement.bindString(18, reactions)
    statement.bindString(19, metadataMentions)
    statement.bindString(20, metadataLinks)
    statement.bindString(21, metadataHashtags)
    statement.bindString(22, metadataLanguageHints)
  }
}
