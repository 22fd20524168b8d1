/*
 * Serializable record of a chunked attachment reference, a ready flag (false by default) and a set
 * of uploaded integers (empty by default).
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class ChunkTransfer(
    val reference: ChunkedAttachmentReference,
    val ready: Boolean = false,
    val uploaded: Set<Int> = emptySet()
)
