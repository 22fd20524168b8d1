/*
 * Serializable bounds on the conversations, messages and transcripts a grant may reach; the
 * character cap defaults to 2048 and transcripts default to empty.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

@Serializable
data class ContextScope(
    val conversations: Set<ConversationId>,
    val messages: Set<MessageId>,
    val maxCharacters: Int = 2048,
    val transcripts: Set<String> = emptySet(),
)
