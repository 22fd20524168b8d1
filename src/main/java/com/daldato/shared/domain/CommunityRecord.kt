package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Any defaulted field may be absent from stored data; deserialization then uses its default.
 */
@Serializable
public data class CommunityRecord(
    val id: String,
    val name: String,
    val description: String? = null,
    /** The owner of the community. */
    val owner: UserId,
    /** userId.value → rank. */
    val members: Map<String, CommunityRank> = emptyMap(),
    /** Pending invites, which are not members and so have no [rank]. */
    val invited: Map<String, Long> = emptyMap(),
    /** Named groups inside the community. An absent `subgroups` in the stored blob deserializes
     *  to an empty list. */
    val subgroups: List<CommunitySubgroup> = emptyList(),
    /** Join requests for this community. An absent `requests` in the stored blob deserializes
     *  to empty. */
    val requests: List<CommunityJoinRequest> = emptyList(),
    /** Revision number of the record; starts at 1. */
    val revision: Long = 1L,
) {
    /**
     * Looks up by the raw id string; returns null for anyone not in members, including pending
     * invitees, and the owner unless also listed there.
     */
    fun rank(user: UserId): CommunityRank? = members[user.value]
}
