package com.daldato.shared.services

import com.daldato.shared.domain.UserId

private class SetAdminRole(
    private val user: UserId,
    private val enabled: Boolean,
) : (GroupSnapshot) -> Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
        // The user must already be in the group, and admin can never be turned off for the owner's
        // account.
        require(user in g.accounts.values && (enabled || user != g.accounts[g.owner]))
        return g.members.mapValues { (device, role) ->
            if (g.accounts[device] == user) {
                if (enabled) com.daldato.shared.domain.ParticipantRole.ADMIN
                else com.daldato.shared.domain.ParticipantRole.MEMBER
            } else {
                role
            }
        }
    }
}
