/*
 * Ties a user and device to an identity public key, label, registration time and conversation, in
 * a serializable form.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Equals and hashCode compare identityPublicKey by array reference, not content.
 */
@Serializable
data class DevelopmentPeer(
    val userId: UserId,
    val deviceId: DeviceId,
    val identityPublicKey: ByteArray,
    val label: String,
    val registeredAt: Long,
    val conversationId: ConversationId,
)
