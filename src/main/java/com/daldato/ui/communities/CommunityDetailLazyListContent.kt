/*
 * Fills a lazy list with a community detail screen, in a fixed order: the community header, an
 * announcements heading and banner when the community has an announcement group, a subgroups
 * heading with one row per subgroup, and a right-aligned button row at the end. Every button click
 * only reports the communities-unavailable string through onUnavailable.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * As a plain function of LazyListScope, it is applied by calling invoke with the scope that
 * receives the items.
 */
private class CommunityDetailLazyListContent(
    private val community: CommunityUi,
    private val onUnavailable: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { CommunityHeader(community) }
        // When announcementGroupName is null, both the heading and the banner are left out, not
        // just the banner.
        community.announcementGroupName?.let { groupName ->
            scope.item { HeaderText(Strings.announcements) }
            scope.item { AnnouncementBanner(groupName) }
        }
        scope.item { HeaderText(Strings.subgroups) }
        // subgroupKey must return a different key for each subgroup, because a lazy list rejects
        // duplicate keys.
        scope.items(items = community.subgroups, key = ::subgroupKey) { subgroup ->
            ListItem(
                headlineContent = { SubgroupHeadline(subgroup) },
                supportingContent = { SubgroupSupporting(subgroup) },
                leadingContent = {
                    SaatvaIcon(
                        icon = if (subgroup.isPublic) AppIcon.Globe else AppIcon.Lock,
                        contentDescription = if (subgroup.isPublic) Strings.public_group else Strings.private_group,
                    )
                },
                trailingContent = {
                    OutlinedButton(onClick = { onUnavailable(Strings.communities_unavailable) }) {
                        // The label follows the joined flag, but the click does the same thing
                        // either way.
                        Text(if (subgroup.joined) Strings.leave else Strings.join)
                    }
                },
            )
        }
        scope.item {
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.End
            ) {
                OutlinedButton(onClick = { onUnavailable(Strings.communities_unavailable) }) {
                    Text(Strings.communities_unavailable)
                }
            }
        }
    }
}
