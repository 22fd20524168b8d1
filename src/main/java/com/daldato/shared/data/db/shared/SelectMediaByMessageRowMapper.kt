/*
 * Creates a Media_refs from the fifteen column values handed over by
 * SelectMediaByMessageCursorMapper, passing every argument to the constructor in the same order.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Media_refs

/**
 * The parameter list mirrors the cursor mapper's function type position for position, which lets
 * this object be passed to it directly.
 */
internal object SelectMediaByMessageRowMapper : (String, String, String?, Long, String, Long, ByteArray, String, String?, Long?, Long?, Long?, Long, Long, String) -> Media_refs {
  /**
   * Parameters are passed positionally. Reordering same-typed neighbours such as downloaded_at and
   * expires_at would compile cleanly but would swap the stored values.
   */
  public override fun invoke(
    media_id: String,
    conversation_id: String,
    staged_blob_id: String?,
    staged_at: Long,
    mime_type: String,
    byte_size: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    size_bucket: String?,
    thumbnail_width: Long?,
    thumbnail_height: Long?,
    duration_ms: Long?,
    downloaded_at: Long,
    expires_at: Long,
    encryption_key: String,
  ): Media_refs = Media_refs(
    media_id,
    conversation_id,
    staged_blob_id,
    staged_at,
    mime_type,
    byte_size,
    sha256,
    encrypted_blob_uri,
    size_bucket,
    thumbnail_width,
    thumbnail_height,
    duration_ms,
    downloaded_at,
    expires_at,
    encryption_key,
  )
}
