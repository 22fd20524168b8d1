package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Generated equals and hashCode compare noncePrefix and key by identity, not content.
 */
@Serializable
data class ChunkedAttachmentReference(
    val version: Int = 2,
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Long,
    val chunkSize: Int,
    val noncePrefix: ByteArray,
    val key: ByteArray,
    val chunks: List<AttachmentChunk>,
) {
    // Keeps the key and nonce material out of string output.
    override fun toString(): String = "ChunkedAttachmentReference(redacted)"
}
