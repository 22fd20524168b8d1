package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId

private class GroupMembershipLostCheck(
    private val id: ConversationId,
) : (LocalServiceState) -> Boolean {
    /**
     * True when this conversation's id is marked as membership lost.
     */
    override fun invoke(state: LocalServiceState): Boolean =
        state.groupMembershipLost.contains(id.value)
}
