package com.daldato.ui.notifications

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId

/**
 * One message to notify; messageId lets callers add it to the notified set.
 */
data class MessageNotice(
    val conversation: ConversationId,
    val message: MessageId,
    val title: String,
)
