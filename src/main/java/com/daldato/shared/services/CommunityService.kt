/*
 * Manages communities: role-based membership, time-limited invitations, subgroups tied to group
 * chats, subgroup join requests and reports. Each change reads a Community from LocalServiceStore
 * inside a transaction, checks the caller's role, and writes back a modified copy. The caller is
 * the user behind crypto.deviceId, resolved through the trust service, and every public method
 * returns a Result. Calls that touch group messaging run outside the store transactions, so the
 * store checks and the group changes happen as separate steps.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import java.util.UUID

class CommunityService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val groups: GroupMessagingService,
    private val now: () -> Long
) {
    /**
     * Resolves the caller from this device through the trust service on every call, so one method
     * may resolve it several times.
     */
    private fun actor(): UserId = trust.requireActive(crypto.deviceId).userId

    /**
     * Fails via error() when the user has no entry in members; the user defaults to the caller.
     */
    private fun member(community: Community, user: UserId = actor()): CommunityRole =
        community.members[user] ?: error("Community membership required")

    /**
     * A non-member fails earlier, in member(); a plain MEMBER fails this require.
     */
    private fun admin(community: Community) {
        require(member(community) in setOf(CommunityRole.OWNER, CommunityRole.ADMIN))
    }

    suspend fun create(name: String): Result<String> = result {
        require(name.length in 1..120)
        val owner = actor()
        // The announcement group is created before the record, so its id can serve as both
        // announcementGroup and a public subgroup.
        val announcement = groups.create("Announcements", emptyMap(), announcementOnly = true).getOrThrow()
        val id = UUID.randomUUID().toString()
        val community = Community(
            id = id, name = name, owner = owner, announcementGroup = announcement,
            members = mapOf(owner to CommunityRole.OWNER),
            subgroups = mapOf(announcement to SubgroupVisibility.PUBLIC)
        )
        state.transaction { it.communities[id] = community }
        id
    }

    fun get(id: String): Result<Community> = runCatching {
        // An unknown id fails checkNotNull, and member() then limits reads to community members.
        val community = state.transaction { checkNotNull(it.communities[id]) }
        member(community)
        // Private subgroups are only listed to members of that group.
        val visible = community.subgroups.filter { (group, visibility) ->
            visibility == SubgroupVisibility.PUBLIC || groups.readMembershipLocally(group)
        }
        // Only the returned copy is filtered; the stored record keeps every subgroup.
        community.copy(subgroups = visible)
    }

    fun invite(id: String, user: UserId): Result<String> = runCatching {
        state.transaction {
            val community = checkNotNull(it.communities[id])
            admin(community)
            // Expired invitations are dropped on each issue, so the cap of 100 counts only live
            // ones.
            val live = community.invitations.filterValues { inv -> now() < inv.expiresAt }
            require(live.size < 100)
            // Invitations expire five minutes after issue.
            val invite = CommunityInvitation(UUID.randomUUID().toString(), user, actor(), Math.addExact(now(), 300000L))
            it.communities[id] = community.copy(invitations = live + (invite.id to invite))
            invite.id
        }
    }

    fun join(id: String, invitation: String): Result<Unit> = runCatching {
        state.transaction {
            val community = checkNotNull(it.communities[id])
            val issued = checkNotNull(community.invitations[invitation])
            // The invitation is bound to the invited user, and the expiry check is strict, so it
            // is rejected at exactly expiresAt.
            require(issued.user == actor() && now() < issued.expiresAt)
            // The issuer must still be OWNER or ADMIN when the invitation is used, so demoting the
            // issuer or removing them voids their open invitations.
            require(community.members[issued.issuer] == CommunityRole.OWNER || community.members[issued.issuer] == CommunityRole.ADMIN)
            // The used invitation is removed so it cannot be reused, and an existing member who
            // joins again is reset to MEMBER.
            it.communities[id] = community.copy(
                members = community.members + (actor() to CommunityRole.MEMBER),
                invitations = community.invitations - invitation
            )
        }
    }

    fun role(id: String, user: UserId, role: CommunityRole): Result<Unit> = runCatching {
        state.transaction {
            val c = checkNotNull(it.communities[id])
            // Only the owner may change roles, may not target itself or grant OWNER, and may only
            // change existing members.
            require(actor() == c.owner && user != c.owner && role != CommunityRole.OWNER && user in c.members)
            it.communities[id] = c.copy(members = c.members + (user to role))
        }
    }

    fun leave(id: String): Result<Unit> = runCatching {
        state.transaction {
            val c = checkNotNull(it.communities[id])
            val user = actor()
            member(c)
            // The owner cannot leave, so the owner stays in members.
            require(user != c.owner)
            it.communities[id] = c.copy(members = c.members - user)
        }
    }

    suspend fun createSubgroup(id: String, title: String, visibility: SubgroupVisibility): Result<String> = result {
        // This early admin check runs before the group is created, and associate checks again
        // afterwards.
        state.transaction { admin(checkNotNull(it.communities[id])) }
        val gid = groups.create(title, emptyMap()).getOrThrow()
        associate(id, gid, visibility).getOrThrow()
        gid
    }

    suspend fun associate(id: String, group: String, visibility: SubgroupVisibility): Result<Unit> = result {
        // The caller's device must own the group being linked.
        require(groups.membership(group).getOrThrow().owner == crypto.deviceId)
        state.transaction {
            val c = checkNotNull(it.communities[id])
            admin(c)
            it.communities[id] = c.copy(subgroups = c.subgroups + (group to visibility))
        }
    }

    fun requestSubgroupJoin(id: String, group: String): Result<Unit> = runCatching {
        state.transaction {
            val c = checkNotNull(it.communities[id])
            member(c)
            require(c.subgroups[group] == SubgroupVisibility.PUBLIC)
            // Requests are keyed by device, so a newer request from the same device replaces the
            // older one.
            it.communities[id] = c.copy(joinRequests = c.joinRequests + (crypto.deviceId to group))
        }
    }

    suspend fun approveSubgroupJoin(id: String, device: DeviceId): Result<Unit> = result {
        val group = state.transaction {
            val c = checkNotNull(it.communities[id])
            admin(c)
            val target = checkNotNull(trust.device(device))
            require(target.userId in c.members)
            checkNotNull(c.joinRequests[device])
        }
        val membership = groups.membership(group).getOrThrow()
        // The request is removed only after the member change succeeds, so a failure leaves it
        // pending.
        groups.changeMembers(group, membership.members + (device to ParticipantRole.MEMBER)).getOrThrow()
        state.transaction {
            // getValue throws if the community disappeared between the two transactions.
            val c = it.communities.getValue(id)
            it.communities[id] = c.copy(joinRequests = c.joinRequests - device)
        }
    }

    suspend fun leaveSubgroup(id: String, group: String): Result<Unit> = result {
        state.transaction {
            val c = checkNotNull(it.communities[id])
            member(c)
            // Only groups linked to this community can be left through this method.
            require(group in c.subgroups)
        }
        groups.leave(group).getOrThrow()
    }

    fun report(id: String, reason: ReportReason): Result<String> = runCatching {
        state.transaction {
            val c = checkNotNull(it.communities[id])
            member(c)
            require(c.reports.size < 1000)
            val report = UUID.randomUUID().toString()
            // Reports are capped at 1000 and store the reason's enum name.
            it.communities[id] = c.copy(reports = c.reports + (report to reason.name))
            report
        }
    }

    fun moderateReport(id: String, report: String): Result<Unit> = runCatching {
        state.transaction {
            val c = checkNotNull(it.communities[id])
            // OWNER and ADMIN may moderate, and removing an unknown report id changes nothing.
            require(member(c) != CommunityRole.MEMBER)
            it.communities[id] = c.copy(reports = c.reports - report)
        }
    }
}
