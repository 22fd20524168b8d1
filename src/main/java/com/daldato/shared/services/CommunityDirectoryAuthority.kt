/*
 * Keeps a directory of communities as one serialized state record in transactional secure storage,
 * covering creation, invitations, membership, subgroups and join requests. Each public operation
 * first resolves the caller from the token, then does its checks and changes inside access. access
 * loads the whole state under the storage's exclusive section, hands it to the block and, for
 * writes, serializes it back. Updates to an existing community store a copy with revision raised
 * by one. runCatching plus wrap turn every thrown failure into a Result, except cancellations and
 * non-Exception throwables, which are rethrown.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRank
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.UserId
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * The clock is a parameter, defaulting to wall-clock milliseconds, and it drives both invitation
 * expiry and join request timestamps.
 */
class CommunityDirectoryAuthority internal constructor(
    private val storage: TransactionalSecureStorage,
    private val identity: IdentityAuthority,
    private val groups: PrivateGroupAuthority,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    fun list(token: String): Result<List<CommunityRecord>> = runCatching {
        val user = actor(token)
        // Read-only: access(false) never writes the state back, and visible drops communities the
        // caller may not see.
        access(false) { state -> state.communities.values.mapNotNull { visible(it, user) } }
    }.wrap()

    fun create(token: String, request: CreateCommunity): Result<CommunityRecord> = runCatching {
        val user = actor(token)
        // A blank description becomes null, and the 500-character limit applies after trimming.
        val description = request.description?.trim()?.takeIf(String::isNotEmpty)
        require(description == null || description.length <= 500)
        access(true) { state ->
            require(state.communities.values.count { it.owner == user } < 20)
            // The new record has a random UUID id and the creator as its only member, ranked
            // OWNER.
            CommunityRecord(UUID.randomUUID().toString(), name(request.name), description, user, mapOf(user.value to CommunityRank.OWNER))
                .also { state.communities[it.id] = it }
        }
    }.wrap()

    fun invite(token: String, id: String, invitee: UserId): Result<CommunityRecord> = runCatching {
        val user = actor(token); require(invitee != user)
        // The invitee must have at least one device; check throws IllegalStateException here,
        // which wrap reports as STORAGE_FAILURE rather than INVALID_INPUT.
        check(identity.recipientDevices(token, invitee).getOrThrow().isNotEmpty())
        access(true) { state ->
            val community = checkNotNull(state.communities[id]).also { requireAdmin(it, user) }
            val time = now()
            // Expired invitations are dropped here so they do not count toward the limit.
            val live = community.invited.filterValues { it > time }
            // Members cannot be invited. Re-inviting an already invited user passes and only
            // replaces that invitation's expiry.
            require(community.rank(invitee) == null && live.size < 500)
            // Expiry is the current time plus INVITE_TTL_MS, so an invite made at 1,000 expires at
            // 1,209,601,000.
            community.copy(invited = live + (invitee.value to time + INVITE_TTL_MS), revision = community.revision + 1)
                .also { state.communities[id] = it }
        }
    }.wrap()

    fun accept(token: String, id: String): Result<CommunityRecord> = runCatching {
        val user = actor(token)
        access(true) { state ->
            val community = checkNotNull(state.communities[id])
            // A missing invitation counts as 0, and an expiry equal to now is already invalid
            // because the test is strict.
            require((community.invited[user.value] ?: 0L) > now()) { "No valid invitation" }
            // The cap applies to the count before adding, so the 5,001st member is refused.
            require(community.members.size < 5_000)
            // Joining consumes the invitation.
            community.copy(members = community.members + (user.value to CommunityRank.MEMBER), invited = community.invited - user.value, revision = community.revision + 1)
                .also { state.communities[id] = it }
        }
    }.wrap()

    fun leave(token: String, id: String): Result<Unit> = runCatching {
        val user = actor(token)
        access(true) { state ->
            val community = checkNotNull(state.communities[id])
            // A non-member leaving only withdraws any invitation; the revision rises even when
            // there was none.
            if (community.rank(user) == null) {
                state.communities[id] = community.copy(invited = community.invited - user.value, revision = community.revision + 1)
            } else {
                // Besides removing membership, every join request the leaving member made is
                // dropped.
                require(community.owner != user) { "Owner cannot leave" }
                state.communities[id] = community.copy(members = community.members - user.value, requests = community.requests.filterNot { it.user == user }, revision = community.revision + 1)
            }
        }
    }.wrap()

    fun addSubgroup(token: String, id: String, request: AddCommunitySubgroup): Result<CommunityRecord> = runCatching {
        // Rejects ids that UUID.fromString cannot parse and any text that is not the canonical
        // lowercase form, since the round trip must match exactly.
        val user = actor(token); require(UUID.fromString(request.group).toString() == request.group)
        // The group must be readable with the caller's token; the fetched group itself is
        // discarded.
        groups.get(token, request.group).getOrThrow()
        access(true) { state ->
            val community = checkNotNull(state.communities[id]).also { requireAdmin(it, user) }
            require(community.subgroups.none { it.group == request.group } && community.subgroups.size < 50)
            // At most one subgroup per community may be an announcement subgroup.
            if (request.announcement) require(community.subgroups.none(CommunitySubgroup::announcement))
            // An announcement subgroup is never public, whatever the request says.
            community.copy(subgroups = community.subgroups + CommunitySubgroup(request.group, name(request.name), request.public && !request.announcement, request.announcement), revision = community.revision + 1)
                .also { state.communities[id] = it }
        }
    }.wrap()

    fun requestJoin(token: String, id: String, group: String): Result<CommunityRecord> = runCatching {
        val user = actor(token)
        access(true) { state ->
            val community = checkNotNull(state.communities[id]); require(community.rank(user) != null)
            require(community.subgroups.any { it.group == group && it.public }) { "Only public subgroups take join requests" }
            // A duplicate request returns the stored record unchanged, with no new revision.
            if (community.requests.any { it.group == group && it.user == user }) return@access community
            // The 1,000 cap covers requests across all subgroups together.
            require(community.requests.size < 1_000)
            community.copy(requests = community.requests + CommunityJoinRequest(group, user, now()), revision = community.revision + 1)
                .also { state.communities[id] = it }
        }
    }.wrap()

    fun resolveRequest(token: String, id: String, request: CommunityJoinRequest): Result<CommunityRecord> = runCatching {
        val user = actor(token)
        access(true) { state ->
            val community = checkNotNull(state.communities[id]).also { requireAdmin(it, user) }
            // Matching ignores the request's timestamp. The request is only removed, with no
            // membership granted, and the revision rises even if nothing matched.
            community.copy(requests = community.requests.filterNot { it.group == request.group && it.user == request.user }, revision = community.revision + 1)
                .also { state.communities[id] = it }
        }
    }.wrap()

    private fun <T> access(write: Boolean, block: (CommunityDirectoryState) -> T): T = storage.exclusive {
        val raw = storage.get(KEY)
        // A stored payload that fails to decode surfaces as INVALID_INPUT through wrap. The raw
        // bytes are zeroed whether or not decoding succeeds, and an absent key starts from an
        // empty state.
        var loaded = raw?.let {
            try { serviceJson.decodeFromString(CommunityDirectoryState.serializer(), it.decodeToString()) }
            catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
            finally { it.fill(0) }
        } ?: CommunityDirectoryState()
        // Blocks change loaded in place through its communities map, so whatever the block did is
        // what gets encoded below.
        require(loaded.version == 1); val result = block(loaded)
        // Checked after the block and before writing, so an update that would exceed 5,000
        // communities throws and nothing is stored.
        require(loaded.communities.size <= 5_000)
        // The encoded copy is zeroed after put, even if put throws.
        if (write) { val fresh = serviceJson.encodeToString(CommunityDirectoryState.serializer(), loaded).encodeToByteArray(); try { storage.put(KEY, fresh) } finally { fresh.fill(0) } }
        result
    }
    private fun actor(token: String): UserId = identity.authenticate(token).getOrThrow().userId
    // Non-members holding a live invitation only see the community's basic details and their own invitation.
    private fun visible(community: CommunityRecord, user: UserId) = when {
        community.rank(user) != null -> community
        (community.invited[user.value] ?: 0L) > now() -> CommunityRecord(community.id, community.name, community.description, community.owner, invited = mapOf(user.value to community.invited.getValue(user.value)), revision = community.revision)
        else -> null
    }
    private fun requireAdmin(community: CommunityRecord, user: UserId) =
        require(community.rank(user) in setOf(CommunityRank.OWNER, CommunityRank.ADMIN)) { "Community admin required" }
    // Trims first, then requires 1 to 80 characters with no ISO control characters, so "  Chess  "
    // is stored as "Chess".
    private fun name(value: String) = value.trim().also { require(it.length in 1..80 && it.none(Char::isISOControl)) }

    // Maps failures to communications errors: invalid input for rejected arguments, storage failure for anything else.
    private fun <T> Result<T>.wrap(): Result<T> = fold(
        onSuccess = { this },
        onFailure = { error ->
            when (error) {
                is CancellationException -> throw error
                is CommunicationsException -> this
                is IllegalArgumentException -> Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
                is Exception -> Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
                else -> throw error
            }
        },
    )

    companion object {
        private const val KEY = "community-directory-v1"
        // Fourteen days in milliseconds, which is 1,209,600,000.
        const val INVITE_TTL_MS = 14L * 24 * 60 * 60 * 1000
    }
}
