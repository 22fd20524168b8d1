package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Equality covers every field, so equal ids with different text still differ.
 */
@Serializable
data class SearchDocument(
    val id: String,
    val kind: SearchKind,
    val source: String,
    /** Conversation id of the hit, or null when there is none. */
    val conversation: String?,
    val text: String,
)
