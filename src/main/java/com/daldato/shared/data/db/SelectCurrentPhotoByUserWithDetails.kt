/*
 * Holds one row that pairs a user's photo and attachment fields with that user's display name,
 * with the flag kept as a Long column; the data class supplies equality, hashing and copy over all
 * nine fields.
 */
package com.daldato.shared.data.db

public data class SelectCurrentPhotoByUserWithDetails(
  public val user_id: String,
  public val photo_id: String,
  public val attachment_id: String,
  public val mime_type: String,
  public val size_bytes: Long,
  public val sha256: String,
  public val uploaded_at: Long,
  public val is_current: Long,
  public val display_name: String,
) {
  /**
   * trimMargin drops each line's indentation up to the bar, so every field prints on its own
   * two-space-indented line between brackets.
   */
  override fun toString(): String = """
  |SelectCurrentPhotoByUserWithDetails [
  |  user_id: $user_id
  |  photo_id: $photo_id
  |  attachment_id: $attachment_id
  |  mime_type: $mime_type
  |  size_bytes: $size_bytes
  |  sha256: $sha256
  |  uploaded_at: $uploaded_at
  |  is_current: $is_current
  |  display_name: $display_name
  |]
  """.trimMargin()
}
