/*
 * Builds a Profile_photos object from eight non-null column values, forwarded by name without
 * conversion.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Profile_photos

/**
 * Its Function8 signature matches the lambda of SelectCurrentPhotoByUserCursorMapper, so it fits
 * there as the mapper; it is private to this file.
 */
private object SelectCurrentPhotoByUserRowMapper : Function8<String, String, String, String, Long, String, Long, Long,
    Profile_photos> {
  public override operator fun invoke(
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    updated_at: Long,
    created_at: Long
  ): Profile_photos = Profile_photos(
    user_id = user_id,
    photo_id = photo_id,
    attachment_id = attachment_id,
    mime_type = mime_type,
    size_bytes = size_bytes,
    sha256 = sha256,
    updated_at = updated_at,
    created_at = created_at
  )
}
