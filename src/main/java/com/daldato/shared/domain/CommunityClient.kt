/*
 * Suspend operations on communities, each wrapping its outcome in a Result; all except leave
 * return the resulting CommunityRecord.
 */
package com.daldato.shared.domain

import kotlinx.coroutines.flow.Flow

/**
 * Community operations; `changes` emits a signal when the listing may need to be reloaded.
 */
interface CommunityClient {
    /**
     * Collect this to know when to call list again; each emission is only a prompt, not community
     * data.
     */
    val changes: Flow<Long>
    suspend fun list(): Result<List<CommunityRecord>>
    suspend fun create(name: String, description: String): Result<CommunityRecord>
    suspend fun requestJoin(id: String, group: String): Result<CommunityRecord>
    suspend fun approve(id: String, request: CommunityJoinRequest): Result<CommunityRecord>
    suspend fun invite(id: String, user: UserId): Result<CommunityRecord>
    suspend fun accept(id: String): Result<CommunityRecord>
    suspend fun leave(id: String): Result<Unit>
    suspend fun addSubgroup(
        id: String,
        subgroup: AddCommunitySubgroup,
    ): Result<CommunityRecord>
}
