package com.daldato.shared.services

private class GroupMembershipLostRemove(
    private val g: GroupSnapshot,
) : (LocalServiceState) -> Boolean {
    /**
     * Clears this snapshot's mark in place; false when it was not marked.
     */
    override fun invoke(state: LocalServiceState): Boolean =
        state.groupMembershipLost.remove(g.id)
}
