/*
 * Serializable reply pairing a model answer with quota state; serviceIdentity and
 * humanConversationE2ee fall back to their defaults when absent during decoding.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelReply(
    val answer: ModelAnswer,
    val quota: ModelQuota,
    val serviceIdentity: String = "vaya-model-service",
    val humanConversationE2ee: Boolean = false,
)
