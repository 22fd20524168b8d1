package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Identifies one conversation; a group conversation uses its group id text.
 */
@Serializable
data class ConversationId(val value: String)
