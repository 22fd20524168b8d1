/*
 * Holds one media attachment of a conversation as a serializable value: its content metadata,
 * where its encrypted blob lives and its upload state.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * The serializer writes uploadedAt as ISO-8601 text, and messageId, thumbnailUri, width, height
 * and durationMs may be null.
 */
@Serializable
data class MediaRef(
    val mediaId: MediaId,
    val conversationId: ConversationId,
    val messageId: MessageId?,
    val type: MediaType,
    val mimeType: String,
    val sizeBytes: Long,
    val sha256: ByteArray,
    val encryptedBlobUri: String,
    val thumbnailUri: String?,
    val width: Int?,
    val height: Int?,
    val durationMs: Long?,
    @Serializable(with = InstantIso8601Serializer::class)
    val uploadedAt: Instant,
    val uploadStatus: UploadStatus,
    val encryptionKey: String
)
