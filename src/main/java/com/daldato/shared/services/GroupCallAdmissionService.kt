/*
 * Keeps group call rooms of up to four member devices in the shared state's calls map, keyed by
 * room id. Each public method resolves the caller's token to a session through the identity
 * authority inside a store transaction or read. It then checks the room's state and membership,
 * and writes back a copy with the revision increased. The three authorize methods only read, and
 * they gate media and signalling. Every result passes through communicationsResult, which turns
 * thrown errors into a Result holding typed failures.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallMember
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.UserId

import java.util.UUID
import java.util.concurrent.CancellationException

class GroupCallAdmissionService internal constructor(
    private val store: IdentityAuthorityStore,
    private val identity: IdentityAuthority
) {
    fun create(token: String, video: Boolean, invited: Set<UserId>): Result<GroupCallRoom> = communicationsResult {
        store.transaction {
            val session = identity.resolve(it, token)
            // With the initiator counted, at most three invitees keeps the room at four users; the
            // initiator inviting themselves is also reported as limit reached.
            if (invited.size > 3 || session.userId in invited) throw CommunicationsException(CommunicationsFailure.PARTICIPANT_LIMIT_REACHED)
            // Each invitee must own at least one unrevoked device; a failing require becomes
            // INVALID_INPUT, while an empty set passes.
            require(invited.all { user -> it.devices.values.any { d -> d.user == user && !d.revoked } })
            // The room starts at revision 1 with the initiator's current device as its only
            // member.
            val room = GroupCallRoom(UUID.randomUUID().toString(), session.userId, video, listOf(GroupCallMember(session.userId, session.deviceId)), invited, 1)
            it.calls[room.id] = room
            room
        }
    }

    fun get(token: String, callId: String): Result<GroupCallRoom> = communicationsResult {
        store.read {
            val session = identity.resolve(it, token)
            val room = it.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            // The initiator, invitees and members can read the room, including one that has ended.
            if (session.userId != room.initiator && session.userId !in room.invited && room.members.none { m -> m.userId == session.userId }) denied()
            room
        }
    }

    fun invite(token: String, callId: String, user: UserId): Result<GroupCallRoom> = communicationsResult {
        store.transaction {
            val session = identity.resolve(it, token)
            val room = it.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            // Only the initiator may invite, and only from a device that is currently a member.
            if (room.ended || session.userId != room.initiator || room.members.none { m -> m.deviceId == session.deviceId }) denied()
            // Once four members are present, invites fail; below that, invites are capped at 64 by
            // the require two lines down, which fails as INVALID_INPUT.
            if (room.members.size >= 4) throw CommunicationsException(CommunicationsFailure.PARTICIPANT_LIMIT_REACHED)
            require(it.devices.values.any { d -> d.user == user && !d.revoked })
            require(room.invited.size < 64)
            // Inviting an already-invited user leaves the set unchanged but still bumps the
            // revision; overflow in addExact surfaces as STORAGE_FAILURE.
            room.copy(invited = room.invited + user, revision = Math.addExact(room.revision, 1)).also { updated -> it.calls[callId] = updated }
        }
    }

    fun join(token: String, callId: String): Result<GroupCallRoom> = communicationsResult {
        store.transaction {
            val session = identity.resolve(it, token)
            val room = it.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            if (room.ended || session.userId !in room.invited) denied()
            // Joining again from the same device returns the room unchanged with no revision bump;
            // a second device of the same user is denied.
            room.members.firstOrNull { m -> m.userId == session.userId }?.let { existing -> if (existing.deviceId != session.deviceId) denied(); return@transaction room }
            if (room.members.size >= 4) throw CommunicationsException(CommunicationsFailure.PARTICIPANT_LIMIT_REACHED)
            room.copy(members = room.members + GroupCallMember(session.userId, session.deviceId), revision = Math.addExact(room.revision, 1)).also { updated -> it.calls[callId] = updated }
        }
    }

    fun leave(token: String, callId: String): Result<GroupCallRoom> = communicationsResult {
        store.transaction {
            val session = identity.resolve(it, token)
            val room = it.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            // Leaving an ended room is denied because its member list is empty.
            if (room.members.none { m -> m.deviceId == session.deviceId }) denied()
            // When the initiator leaves, the call ends for everyone, but the ended room stays in
            // the map.
            val next = if (session.userId == room.initiator) room.copy(members = emptyList(), ended = true)
                else room.copy(members = room.members.filterNot { m -> m.deviceId == session.deviceId })
            next.copy(revision = Math.addExact(room.revision, 1)).also { updated -> it.calls[callId] = updated }
        }
    }

    fun authorizeMember(token: String, callId: String): Result<Unit> = action {
        val session = identity.resolve(it, token)
        val room = it.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
        // The caller's device must be a member of a room that has not ended.
        val ok = !room.ended && room.members.any { member -> member.deviceId == session.deviceId }
        if (!ok) denied()
    }
    fun authorizeSignal(token: String, callId: String, recipient: DeviceId): Result<Unit> = action {
        val session = identity.resolve(it, token)
        val room = it.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
        val from = room.members.any { member -> member.deviceId == session.deviceId }
        val to = room.members.any { member -> member.deviceId == recipient }
        // A recipient missing from the device map gives null, which is not false, so the check
        // fails.
        val registered = recipient != session.deviceId && it.devices[recipient.value]?.revoked == false
        val ok = from && to && registered && !room.ended
        if (!ok) denied()
    }
    /**
     * Takes no token; both devices must be distinct, registered, unrevoked and members of a live
     * room.
     */
    fun authorizeEndpoints(callId: String, sender: DeviceId, recipient: DeviceId): Result<Unit> = action {
        val room = it.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
        val ok = !room.ended && sender != recipient &&
            listOf(sender, recipient).all { id -> it.devices[id.value]?.revoked == false && room.members.any { member -> member.deviceId == id } }
        if (!ok) denied()
    }

    /**
     * Runs under store.read, so the authorize checks never write state.
     */
    private fun action(block: (AuthorityState) -> Unit): Result<Unit> =
        communicationsResult { store.read(block) }

    /** Wraps the outcome; invalid input and storage errors become typed communication failures, cancellation propagates. */
    private inline fun <T> communicationsResult(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    private fun denied(): Nothing = throw CommunicationsException(CommunicationsFailure.NOT_AUTHORIZED)
}
