/*
 * Holds an uploaded profile photo's id, MIME type, byte size, upload time and optional download
 * URL as one kotlinx-serializable value.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The uploadedAt field is written and read as ISO-8601 text.
 */
@Serializable
data class ProfilePhotoInfo(
    val photoId: String,
    val mimeType: String,
    val sizeBytes: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val uploadedAt: Instant,
    val downloadUrl: String?,
) {
    // Only the id is printed.
    override fun toString(): String = "ProfilePhotoInfo(photoId=$photoId)"
}
