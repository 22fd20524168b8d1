/*
 * Carries a profile photo's id, MIME type, byte size and SHA-256 digest bytes as one serializable
 * value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ProfilePhotoMetadata(
    val photoId: String,
    val mimeType: String,
    val sizeBytes: Int,
    val sha256: ByteArray,
) {
    // Only the id is printed.
    override fun toString(): String = "ProfilePhotoMetadata(photoId=$photoId)"
}
