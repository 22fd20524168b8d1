/*
 * Shows the name of the subgroup that a join request targets, found by matching the request's
 * group against the current community's subgroups.
 */
package com.daldato.ui.communities

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord

internal class SubgroupNameText(
    private val current: CommunityRecord,
    private val request: CommunityJoinRequest,
) {
    @Composable
    operator fun invoke() {
        // firstOrNull takes the earliest match, so if groups repeat, the first subgroup's name is
        // shown.
        val subgroup = current.subgroups.firstOrNull { it.group == request.group }
        val name = subgroup?.name ?: ""
        Text(text = name)
    }
}
