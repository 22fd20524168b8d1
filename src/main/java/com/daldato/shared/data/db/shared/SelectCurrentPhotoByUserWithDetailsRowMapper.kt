/*
 * Builds a SelectCurrentPhotoByUserWithDetails object from nine non-null values: the eight photo
 * fields plus display_name.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SelectCurrentPhotoByUserWithDetails

/**
 * Its Function9 signature matches the lambda of SelectCurrentPhotoByUserWithDetailsCursorMapper,
 * so it can be passed there as the mapper; it is private to this file.
 */
private object SelectCurrentPhotoByUserWithDetailsRowMapper : Function9<String, String, String, String, Long, String, Long,
    Long, String, SelectCurrentPhotoByUserWithDetails> {
  public override operator fun invoke(
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    updated_at: Long,
    created_at: Long,
    display_name: String
  ): SelectCurrentPhotoByUserWithDetails = SelectCurrentPhotoByUserWithDetails(
    user_id = user_id,
    photo_id = photo_id,
    attachment_id = attachment_id,
    mime_type = mime_type,
    size_bytes = size_bytes,
    sha256 = sha256,
    updated_at = updated_at,
    created_at = created_at,
    display_name = display_name
  )
}
