package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Serialized output still carries uploadUrl and expiresAt; only toString omits them.
 */
@Serializable
data class ProfilePhotoUploadResult(
    val photoId: String,
    val uploadUrl: String?,
    val expiresAt: Long?,
) {
    // Only the photo id is shown; the upload URL and expiry are left out.
    override fun toString(): String = "ProfilePhotoUploadResult(photoId=$photoId)"
}
