package com.daldato.shared.services

import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.ConversationId

internal suspend fun CommunicationRuntime.approveCommunityRequest(
    request: CommunityJoinRequest,
    communities: CommunicationRuntimeCommunities,
    id: String,
): CommunityRecord {
    // Fails as unavailable before anything changes.
    val privateGroups = this.privateGroups
        ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
    // Membership is added first; if that fails it throws, and the backend request stays
    // unresolved.
    privateGroups.add(ConversationId(request.group), setOf(request.user)).getOrThrow()
    return communities.done(backend.resolveCommunityRequest(id, request)).getOrThrow()
}
