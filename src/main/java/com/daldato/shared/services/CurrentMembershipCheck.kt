package com.daldato.shared.services

private class CurrentMembershipCheck(private val id: String) : (LocalServiceState) -> Boolean {
    /**
     * True unless this group id is recorded in groupMembershipLost.
     */
    override fun invoke(it: LocalServiceState) = !it.groupMembershipLost.contains(id)
}
