package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId

/**
 * Decides whether the chat top bar offers Catch-up for a conversation.
 */
fun interface CatchUpEligibility {
    /**
     * Returns true to offer Catch-up; called per conversation with unread count.
     */
    fun isEligible(conversationId: ConversationId, isGroup: Boolean, unread: Int): Boolean
}
