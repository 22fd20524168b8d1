/*
 * Serializable grant tying one capability to a scope, with an expiry time and a revoked flag that
 * defaults to false.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class ContextGrant(
    val id: String,
    val capability: CognitiveCapability,
    val scope: ContextScope,
    val enhancedAllowed: Boolean,
    val expiresAt: Long,
    val revoked: Boolean = false,
)
