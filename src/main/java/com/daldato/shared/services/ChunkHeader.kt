package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Describes one chunk of an attachment; purpose defaults to a fixed tag.
 */
@Serializable
private data class ChunkHeader(
    val purpose: String = "saatva-attachment-v2",
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Long,
    val chunkSize: Int,
    val count: Int,
    val index: Int
)
