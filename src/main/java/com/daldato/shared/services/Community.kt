/*
 * Serializable record of a community: name, owner, announcement group, member roles and subgroup
 * visibility, with invitations, reports and join requests defaulting to empty maps when absent.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class Community(
    val id: String,
    val name: String,
    val owner: UserId,
    val announcementGroup: String,
    val members: Map<UserId, CommunityRole>,
    val subgroups: Map<String, SubgroupVisibility>,
    val invitations: Map<String, CommunityInvitation> = emptyMap(),
    val reports: Map<String, String> = emptyMap(),
    val joinRequests: Map<DeviceId, String> = emptyMap(),
)
