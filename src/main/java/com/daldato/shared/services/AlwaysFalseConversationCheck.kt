/*
 * Predicate over conversation ids that returns false for every id.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId

internal object AlwaysFalseConversationCheck :
    Function1<ConversationId, Boolean> {
    override fun invoke(conversation: ConversationId): Boolean = false
}
