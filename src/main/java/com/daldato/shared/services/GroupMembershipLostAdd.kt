package com.daldato.shared.services

private class GroupMembershipLostAdd(
    private val id: String,
) : (LocalServiceState) -> Boolean {
    /**
     * Marks the group in shared state in place and returns the collection's add result.
     */
    override fun invoke(state: LocalServiceState): Boolean =
        state.groupMembershipLost.add(id)
}
