package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Account-scoped metadata for a locally applied message deletion.
 *
 * A deletion may be hidden-for-me or delete-for-all. This record notes which
 * account applied it locally and when. [toString] is redacted so that none of
 * these identifiers leaks through a string API.
 */
@Serializable
data class MessageDeletion(
    val message: MessageId,
    val conversation: ConversationId,
    val account: UserId,
    val originalSender: DeviceId,
    val bindingHash: ByteArray,
    val appliedAt: Long,
    val hiddenForAccount: Boolean,
    val forEveryone: Boolean,
    val group: Boolean = false
) {
    /**
     * Without this override the generated data-class toString would print every property,
     * including the message, conversation, account and sender identifiers.
     */
    override fun toString(): String = "MessageDeletion(redacted)"
}
