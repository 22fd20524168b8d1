package com.daldato.shared.services

import com.daldato.shared.domain.GroupCallRoom

private class RoomProvider(
    private val owner: AppCallService,
) : () -> GroupCallRoom {
    /**
     * Throws IllegalStateException while owner.room is still null.
     */
    override fun invoke(): GroupCallRoom = checkNotNull(owner.room)
}
