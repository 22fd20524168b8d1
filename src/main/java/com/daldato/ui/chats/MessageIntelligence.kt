package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId
import com.daldato.ui.localization.AppLanguage

/**
 * Explains or translates message text, and summarizes a conversation.
 */
interface MessageIntelligence {
    /**
     * Both suspend; unavailability and failures come back as IntelligenceResult values for callers
     * to branch on.
     */
    suspend fun explain(text: String): IntelligenceResult
    suspend fun translate(text: String, target: AppLanguage): IntelligenceResult

    /**
     * Summary of the recent messages in the conversation with [conversationId].
     */
    suspend fun catchMeUp(conversationId: ConversationId): CatchUpResult
}
