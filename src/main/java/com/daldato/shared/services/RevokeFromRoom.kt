/*
 * Rebuilds a call room after a device is revoked, and bumps its revision whenever the room
 * changes.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallRoom

private class RevokeFromRoom(
    private val device: AuthorityDevice,
    private val target: DeviceId,
) : (String, GroupCallRoom) -> GroupCallRoom {
    override fun invoke(key: String, room: GroupCallRoom): GroupCallRoom {
                // A room without the device comes back as the same instance, with its revision
                // untouched.
                if (room.members.none { it.deviceId == target }) return room
                // A revoked initiator ends the call for everyone.
                if (room.initiator == device.user) return room.copy(
                    revision = Math.addExact(room.revision, 1L), ended = true, members = emptyList()
                )
                // For example, revision 7 with members A and B becomes revision 8 with only A when
                // B is revoked. addExact throws ArithmeticException instead of wrapping at
                // Long.MAX_VALUE.
                return room.copy(
                    revision = Math.addExact(room.revision, 1L),
                    members = room.members.filterNot { it.deviceId == target })
            }
}
