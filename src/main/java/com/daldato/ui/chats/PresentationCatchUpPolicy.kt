package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId

/**
 * The presentation-layer catch-up policy: a group conversation is eligible
 * once its unread backlog reaches [minUnread].
 */
internal data class PresentationCatchUpPolicy(
    val minUnread: Int = DEVELOPMENT_DEFAULT_MIN_UNREAD,
) : CatchUpEligibility {
    init {
        require(minUnread > 0)
    }

    override fun isEligible(
        conversationId: ConversationId,
        isGroup: Boolean,
        unread: Int,
    ): Boolean {
        if (!isGroup) return false
        return unread >= minUnread
    }

    companion object {
        // Default smallest unread backlog that makes a group eligible.
        const val DEVELOPMENT_DEFAULT_MIN_UNREAD: Int = 50
    }
}
