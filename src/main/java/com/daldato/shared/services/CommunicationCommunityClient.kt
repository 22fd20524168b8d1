/*
 * Implements community operations by forwarding each call to the runtime's backend and returning
 * its Result. Mutating calls pass their outcome through done, which bumps the runtime's changed
 * counter only on success. Approving a join request first adds the requester to the private group
 * conversation, then resolves the request on the backend.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.Flow
import com.daldato.shared.domain.ConversationId

internal class CommunicationCommunityClient(private val runtime: CommunicationRuntime) : CommunityClient {
    override val changes: Flow<Long> get() = runtime.revision
    /**
     * Returns the same Result unchanged, and a failed call leaves the counter as it was.
     */
    internal fun <T> done(value: Result<T>): Result<T> = value.onSuccess { runtime.changed.value += 1 }
    /**
     * Read-only, so it skips done and never bumps the counter.
     */
    override suspend fun list(): Result<List<CommunityRecord>> = runtime.backend.communities()
    override suspend fun create(name: String, description: String): Result<CommunityRecord> = done(runtime.backend.createCommunity(CreateCommunity(name, description)))
    override suspend fun invite(id: String, user: UserId): Result<CommunityRecord> = done(runtime.backend.inviteToCommunity(id, user))
    override suspend fun accept(id: String): Result<CommunityRecord> = done(runtime.backend.acceptCommunity(id))
    override suspend fun leave(id: String): Result<Unit> = done(runtime.backend.leaveCommunity(id))
    override suspend fun addSubgroup(id: String, subgroup: AddCommunitySubgroup): Result<CommunityRecord> = done(runtime.backend.addCommunitySubgroup(id, subgroup))
    override suspend fun requestJoin(id: String, group: String): Result<CommunityRecord> = done(runtime.backend.requestCommunitySubgroup(id, group))
    override suspend fun approve(id: String, request: CommunityJoinRequest): Result<CommunityRecord> = result {
        runtime.approveCommunityRequest(request, this, id)
    }
}

internal suspend fun CommunicationRuntime.approveCommunityRequest(
    request: CommunityJoinRequest,
    communities: CommunicationCommunityClient,
    id: String,
): CommunityRecord {
    // Without a private group service, approval stops here with UNAVAILABLE before any backend
    // call.
    val privateGroups = this.privateGroups
        ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
    // Membership is added first, and if this fails, getOrThrow aborts so the request is not
    // resolved.
    privateGroups.add(ConversationId(request.group), setOf(request.user)).getOrThrow()
    // Only a successful resolve bumps the counter, because the membership add above is not routed
    // through done.
    return communities.done(backend.resolveCommunityRequest(id, request)).getOrThrow()
}
