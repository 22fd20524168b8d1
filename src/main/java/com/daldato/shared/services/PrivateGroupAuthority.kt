/*
 * Enforces who may read, change and message within private groups whose snapshots live in an
 * identity authority store. Each method resolves the caller from a token inside a store read or
 * transaction, then checks membership or validates a proposed snapshot. Failed require checks
 * become INVALID_INPUT, other exceptions become STORAGE_FAILURE, and cancellation is rethrown.
 * commit is the only writer: it checks the signature, revision chaining, permissions and that the
 * last event matches the computed change, then appends to the history and replaces the current
 * snapshot. endpoints reads that history to decide whether two devices may exchange a message in
 * one group revision.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import org.signal.libsignal.protocol.IdentityKey
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException

internal class PrivateGroupAuthority(
    private val store: IdentityAuthorityStore,
    private val identity: IdentityAuthority
) {
    /**
     * Returns only open groups where at least one device maps to the caller's account, so a closed
     * group disappears from the list even for its former members.
     */
    fun list(token: String): Result<List<GroupSnapshot>> = try {
        Result.success(store.read { s -> val c = identity.resolve(s, token); s.privateGroups.values.filter { !it.closed && it.accounts.values.contains(c.userId) } })
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
    fun get(token: String, id: String): Result<GroupSnapshot> = try {
        Result.success(store.read { s ->
            val c = identity.resolve(s, token)
            // An unknown id makes checkNotNull throw IllegalStateException, which falls through to
            // the generic branch and reports STORAGE_FAILURE rather than INVALID_INPUT.
            val g = checkNotNull(s.privateGroups[id])
            require(!g.closed && g.accounts.values.contains(c.userId))
            g
        })
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    /**
     * Unlike get, a closed group is still readable here by any account that remains in it. take(1)
     * returns at most the next revision: with revisions 1 to 5 stored and after = 3, the result is
     * only revision 4.
     */
    fun history(token: String, id: String, after: Long): Result<List<GroupSnapshot>> = try {
        Result.success(store.read { s ->
            val c = identity.resolve(s, token)
            val g = checkNotNull(s.privateGroups[id])
            require(g.accounts.values.contains(c.userId))
            s.privateGroupHistory[id].orEmpty().filter { it.revision > after }.take(1)
        })
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    fun commit(token: String, next: GroupSnapshot): Result<GroupSnapshot> = try {
        Result.success(store.transaction { s ->
            val c = identity.resolve(s, token)
            // The round trip rejects any id that is not in the lowercase form that UUID.toString
            // produces, so a mixed-case id fails.
            require(next.signer == c.deviceId && UUID.fromString(next.id).toString() == next.id)
            require(next.title.isNotBlank() && next.title.length <= 120 && next.title.none(Char::isISOControl) && next.accounts.keys == next.members.keys && next.identities.keys == next.members.keys && next.members.size <= 64)
            next.members.keys.forEach { d ->
                val e = checkNotNull(s.devices[d.value])
                require(!e.revoked && next.accounts[d] == e.user)
                require(next.identities.getValue(d).contentEquals(e.key))
            }
            // All devices of one account must share the same role.
            require(next.accounts.entries.groupBy({it.value}, {next.members[it.key]}).all{it.value.distinct().size == 1})
            // The key comes from the caller's own identity, which matches the signer because
            // signer was required to equal the caller's device.
            val key = IdentityKey(c.identityPublicKey)
            // The signature covers the snapshot serialized with an empty signature field.
            val unsigned = next.copy(signature = byteArrayOf())
            require(key.publicKey.verifySignature(serviceJson.encodeToString(GroupSnapshot.serializer(), unsigned).encodeToByteArray(), next.signature))
            val old = s.privateGroups[next.id]
            if (old != null) {
                // Returning old here skips the history append, so replaying the same signed
                // snapshot is harmless, but any byte difference at the same revision is rejected.
                if (old.revision == next.revision) {
                    // A resubmitted revision is accepted only if it is byte-identical.
                    val o = serviceJson.encodeToString(GroupSnapshot.serializer(), old).encodeToByteArray()
                    val n = serviceJson.encodeToString(GroupSnapshot.serializer(), next).encodeToByteArray()
                    require(MessageDigest.isEqual(o, n)); return@transaction old
                }
                // Each update must advance the revision by exactly one and change the epoch.
                require(!old.closed && next.revision == old.revision + 1 && next.epoch != old.epoch)
                require(old.members.containsKey(c.deviceId))
                // selfOnly holds when the new membership equals the old one with every device of
                // the caller's account removed, which is the only change a non-admin may make.
                val selfOnly = next.members == (old.members.filterKeys { old.accounts[it] != c.userId })
                require(old.members[c.deviceId] == ParticipantRole.ADMIN || selfOnly)
                // Changing the owner or closing the group is allowed only to the account that owns
                // the current owner device.
                require((next.owner == old.owner && !next.closed) || old.accounts[old.owner] == c.userId)
                // A device that stays in the group may not have its identity key swapped.
                old.identities.forEach { (d, k) -> next.identities[d]?.let { require(it.contentEquals(k)) } }
            } else require(next.revision == 1L && next.owner == c.deviceId && next.members[c.deviceId] == ParticipantRole.ADMIN && !next.closed && s.privateGroups.size < 1000)
            // A closed group must be emptied, and an open one must keep its owner as an admin
            // member.
            require(if (next.closed) next.members.isEmpty() else next.members.isNotEmpty() && next.members[next.owner] == ParticipantRole.ADMIN)
            require(next.events.size >= 1 && next.events.size < 201)
            val event = next.events.last()
            require(event.actor == c.userId && event.revision == next.revision && UUID.fromString(event.id).toString() == event.id && event.at in 0..(System.currentTimeMillis()+300000))
            // The event log is a sliding window: with 200 old events, next must keep the last 199
            // of them plus one new event.
            require(old == null || next.events.dropLast(1) == old.events.takeLast(199))
            // At most one of title, avatar or membership may change in a commit, and
            // announcementOnly can never change after creation.
            val kinds = if (old == null) GroupEventKind.CREATED else {
                val previousPeers = old.accounts.values.toSet()
                val nextPeers = next.accounts.values.toSet()
                val selfOnly = next.members == (old.members.filterKeys { old.accounts[it] != c.userId })
                val flags = listOf(
                    next.title != old.title,
                    next.avatarMessage != old.avatarMessage,
                    next.members != old.members
                )
                require(next.announcementOnly == old.announcementOnly)
                require(flags.count { it } <= 1)
                // Branch order matters: a self-removal is LEFT before any membership comparison.
                // If old accounts are {A, B} and new are {A, B, C}, the result is MEMBER_ADDED.
                when {
                    next.title != old.title -> GroupEventKind.RENAMED
                    next.avatarMessage != old.avatarMessage -> GroupEventKind.PHOTO_CHANGED
                    selfOnly -> GroupEventKind.LEFT
                    old.members == next.members -> GroupEventKind.DEVICES_CHANGED
                    old.members.keys == next.members.keys -> GroupEventKind.ROLES_CHANGED
                    previousPeers == nextPeers -> GroupEventKind.DEVICES_CHANGED
                    nextPeers.containsAll(previousPeers) -> GroupEventKind.MEMBER_ADDED
                    previousPeers.containsAll(nextPeers) -> GroupEventKind.MEMBER_REMOVED
                    else -> GroupEventKind.MEMBERS_CHANGED
                }
            }
            // This is the exact set of accounts the new event must name as subjects for the
            // derived kind.
            val currentPeers: Set<UserId> = when (kinds) {
                GroupEventKind.CREATED -> next.accounts.values.toSet()
                GroupEventKind.RENAMED,
                GroupEventKind.PHOTO_CHANGED -> emptySet()
                GroupEventKind.LEFT -> setOf(c.userId)
                GroupEventKind.MEMBER_ADDED -> next.accounts.values.toSet() - old!!.accounts.values.toSet()
                GroupEventKind.MEMBER_REMOVED -> old!!.accounts.values.toSet() - next.accounts.values.toSet()
                else -> ((old?.members?.keys ?: emptySet()) + next.members.keys)
                    .filter { old?.members?.get(it) != next.members[it] }
                    .mapNotNull { next.accounts[it] ?: old?.accounts?.get(it) }
                    .toSet()
            }
            // Subjects must match the expected set exactly and contain no duplicates.
            require(event.kind == kinds && event.subjects.toSet() == currentPeers && event.subjects.distinct().size == event.subjects.size)
            require(kinds != GroupEventKind.RENAMED || event.title == next.title)
            val prior = s.privateGroupHistory[next.id].orEmpty()
            // Each group keeps at most 1000 revisions, after which commit is rejected.
            require(prior.size < 1000)
            // Both writes happen inside the same transaction, so the history and the current
            // snapshot advance together.
            s.privateGroupHistory[next.id] = prior + next
            s.privateGroups[next.id] = next
            next
        })
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    fun member(token: String, id: String): Result<Unit> = try {
        Result.success(store.read { s ->
            val c = identity.resolve(s, token)
            val g = checkNotNull(s.privateGroups[id])
            // The device must be present in the current snapshot and mapped to the caller's own
            // account.
            require(!g.closed && g.members.containsKey(c.deviceId) && g.accounts[c.deviceId] == c.userId)
        })
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    fun endpoints(scope: String, sender: DeviceId, recipient: DeviceId): Boolean = runCatching {
        store.read { s ->
            // Scope format: "group:<id>:<revision>".
            val p = scope.split(':'); require(p.size == 3 && p[0] == "group")
            // A non-numeric revision or an unknown group throws, and runCatching turns that into
            // false.
            val g = checkNotNull(s.privateGroups[p[1]]); val r = p[2].toLong()
            val revision = s.privateGroupHistory[g.id].orEmpty().firstOrNull { it.revision == r }
            val a = s.devices[sender.value]; val b = s.devices[recipient.value]
            // Both devices must belong to both the named revision and the current snapshot, and
            // neither may be revoked. In announcement-only groups the sender must be an admin in
            // the current snapshot.
            !g.closed && r <= g.revision && revision != null && revision.members.containsKey(sender) && revision.members.containsKey(recipient) && g.members.containsKey(sender) && g.members.containsKey(recipient) && (!g.announcementOnly || g.members[sender] == ParticipantRole.ADMIN) && a != null && !a.revoked && b != null && !b.revoked
        }
    }.getOrDefault(false)

}
