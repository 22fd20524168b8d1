package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Already-encrypted envelope references for a fan-out.
 *
 * Uses ByteArray contentHash — the generated equals compares the array field by
 * reference, which is a known limitation if this plan is used in sets or maps.
 */
@Serializable
data class EncryptedFanoutPlan(
    val author: DeviceId,
    val target: UserId,
    val conversation: ConversationId,
    val contentHash: ByteArray,
    val deliveries: Map<DeviceId, MessageId>,
) {
    /**
     * Hides the author, target, conversation, content hash and delivery map from logs, since the
     * generated toString would list every field.
     */
    override fun toString(): String = "EncryptedFanoutPlan(redacted)"
}
