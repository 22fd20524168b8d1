package com.daldato.ui.communities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.CommunityRecord
import org.jetbrains.compose.resources.stringResource

/**
 * The administration affordances for [current]. Each sets the kind of
 * picker to open (`invite`, `subgroup`, `announcement`); the announcement
 * one is only offered while the community has no announcement subgroup.
 */
private class CommunitiesLiveSubgroupRow(
    private val current: CommunityRecord,
    private val busy: MutableState<Boolean>,
    private val picking: MutableState<String?>,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // These three strings are the only values this row writes into `picking`; all buttons
            // are disabled while `busy` is set.
            OutlinedButton(onClick = { picking.setPicking("invite") }, enabled = !busy.isBusy()) {
                Text(stringResource(Res.string.communities_invite_title))
            }
            OutlinedButton(onClick = { picking.setPicking("subgroup") }, enabled = !busy.isBusy()) {
                Text(stringResource(Res.string.communities_subgroup_title))
            }
            // Any subgroup flagged as announcement hides the option; an empty subgroup list counts
            // as none, so the option shows.
            val hasAnnouncement = current.subgroups.any { s -> s.announcement }
            if (!hasAnnouncement) {
                OutlinedButton(onClick = { picking.setPicking("announcement") }, enabled = !busy.isBusy()) {
                    Text(stringResource(Res.string.communities_attach_title_announcement))
                }
            }
        }
    }
}
