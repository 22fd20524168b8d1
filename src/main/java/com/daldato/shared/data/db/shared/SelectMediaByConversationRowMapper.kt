/*
 * Packs fifteen media-reference values into a Media_refs object in declaration order. The argument
 * list SelectMediaByConversationCursorMapper reads can therefore build it directly.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Media_refs
import kotlin.jvm.functions.Function15

/**
 * Keep this order in step with the cursor mapper. Several adjacent Long parameters, and the
 * nullable thumbnail fields, would still compile if swapped.
 */
internal object SelectMediaByConversationRowMapper : Function15<String, String, String?, Long, String, Long, ByteArray, String, String?, Long?, Long?, Long?, Long, Long, String, Media_refs> {
  override fun invoke(
    media_id: String,
    conversation_id_: String,
    caption: String?,
    width: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    thumb_width: Long?,
    thumb_height: Long?,
    duration_ms: Long?,
    created_at: Long,
    updated_at: Long,
    encryption_key: String,
  ): Media_refs = Media_refs(
    media_id,
    conversation_id_,
    caption,
    width,
    mime_type,
    size_bytes,
    sha256,
    encrypted_blob_uri,
    thumbnail_uri,
    thumb_width,
    thumb_height,
    duration_ms,
    created_at,
    updated_at,
    encryption_key,
  )
}
