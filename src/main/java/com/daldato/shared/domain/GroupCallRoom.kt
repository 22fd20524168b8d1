/*
 * Serializable group call state, validated when it is constructed.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class GroupCallRoom(
    val id: String,
    val initiator: UserId,
    val video: Boolean,
    val members: List<GroupCallMember>,
    val invited: Set<UserId>,
    val revision: Long,
    val ended: Boolean = false,
) {
    init {
        // Two entries with one userId but different deviceIds still fail here, as does a fifth
        // member.
        require(members.size <= MAX_PARTICIPANTS && members.map { it.userId }.toSet().size == members.size)
    }
    companion object { const val MAX_PARTICIPANTS = 4 }
}
