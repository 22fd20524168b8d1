package com.daldato.shared.services

import com.daldato.shared.domain.UserId

private class AddMembersUpdate(
    private val members: Set<UserId>,
    private val service: PrivateGroupApplicationService,
) : (GroupSnapshot) -> Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
        require(members.isNotEmpty())
        // Fails if any requested user already has an account in the group.
        require(members.none { it in g.accounts.values })
        val additions = members.flatMap { user ->
            val active = service.trust.devices().filter {
                it.userId == user && service.trust.canReceive(it.deviceId)
            }
            // If one user has no device that can receive, the whole update fails, not just that
            // user.
            require(active.isNotEmpty())
            active
        }.associate {
            it.deviceId to com.daldato.shared.domain.ParticipantRole.MEMBER
        }
        // Entries on the right win, so an addition replaces any existing role for the same device.
        return g.members + additions
    }
}
