package com.daldato.ui.communities

import com.daldato.ui.components.MemberRole

/**
 * UI model of a community: its description, the user's role, the announcement group and the
 * subgroups.
 */
data class CommunityUi(
    val id: String,
    val name: String,
    val description: String?,
    val myRole: MemberRole?,
    val announcementGroupName: String?,
    val subgroups: List<SubgroupUi>,
)
