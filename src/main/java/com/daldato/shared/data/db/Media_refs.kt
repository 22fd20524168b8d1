/*
 * Holds one media reference row as an immutable value. It carries ids tying it to a conversation
 * and an optional message, file metadata, nullable width, height and duration, upload state, and a
 * SHA-256 digest as raw bytes.
 */
package com.daldato.shared.data.db

public data class Media_refs(
  public val media_id: String,
  public val conversation_id: String,
  public val message_id: String?,
  public val type: Long,
  public val mime_type: String,
  public val size_bytes: Long,
  public val sha256: ByteArray,
  public val encrypted_blob_uri: String,
  public val thumbnail_uri: String?,
  public val width: Long?,
  public val height: Long?,
  public val duration_ms: Long?,
  public val uploaded_at: Long,
  public val upload_status: Long,
  public val encryption_key: String,
) {
  /**
   * contentToString prints the digest bytes as a list instead of an array identity. The generated
   * equals and hashCode still compare sha256 by array reference.
   */
  public override fun toString(): String = """
  |Media_refs [
  |  media_id: $media_id
  |  conversation_id: $conversation_id
  |  message_id: $message_id
  |  type: $type
  |  mime_type: $mime_type
  |  size_bytes: $size_bytes
  |  sha256: ${sha256.contentToString()}
  |  encrypted_blob_uri: $encrypted_blob_uri
  |  thumbnail_uri: $thumbnail_uri
  |  width: $width
  |  height: $height
  |  duration_ms: $duration_ms
  |  uploaded_at: $uploaded_at
  |  upload_status: $upload_status
  |  encryption_key: $encryption_key
  |]
  """.trimMargin()
}
