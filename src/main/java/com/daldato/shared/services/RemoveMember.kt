package com.daldato.shared.services

import com.daldato.shared.domain.UserId

private class RemoveMember(
    private val user: UserId,
    private val service: PrivateGroupApplicationService,
) : (GroupSnapshot) -> Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
        // The owner, non-members and the local user can never be removed this way.
        require(g.accounts[g.owner] != user && user in g.accounts.values && user != service.local.userId)
        // Drops every device of that user and leaves the others' roles unchanged.
        return g.members.filterKeys { g.accounts[it] != user }
    }
}
