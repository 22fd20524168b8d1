package com.daldato.shared.domain

/**
 * Group-info read state: who is in the private group and the viewer's effective
 * authority.
 */
data class PrivateGroupProfile(
    val id: ConversationId,
    val name: String,
    val members: List<PrivateGroupMember>,
    val viewer: UserId,
    val canManage: Boolean,
    val joined: Boolean,
    val events: List<GroupSystemEvent>,
    val photoVersion: String? = null,
)
