/*
 * Builds the group info screen as lazy list items in a fixed order: header, optional notice,
 * spacer, actions and details, then, only for groups, section rows, one row per member and a
 * closing run of rows. As a (LazyListScope) -> Unit, an instance can be passed directly as list
 * content.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyListScope

private class GroupInfoLazyColumn(
    private val notice: String?,
    private val state: GroupInfoState,
    private val onUnavailable: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { GroupInfoHeader(state, onUnavailable) }
        // A missing notice adds no empty item, so every later row moves up one position.
        if (notice != null) {
            lazyColumn.item { GroupInfoNotice(notice) }
        }
        lazyColumn.item { GroupInfoSpacer() }
        lazyColumn.item { GroupInfoActions(state) }
        lazyColumn.item { GroupInfoDetails(state) }
        if (state.isGroup) {
            lazyColumn.item { GroupMembersHeader() }
            lazyColumn.item { GroupInviteRow(onUnavailable) }
            lazyColumn.item { GroupLeaveRow(onUnavailable) }
            val members = state.members
            val memberItem = GroupMemberItem(members)
            // Count, keys and content types all index into the same members list, so they stay
            // aligned.
            lazyColumn.items(
                members.size,
                GroupItemKey(GroupMemberKey, members),
                GroupItemContentType(GroupMemberType, members),
            ) { index -> memberItem(this, index) }
            lazyColumn.item { GroupDangerZoneHeader() }
            lazyColumn.item { GroupDangerZoneSpacer() }
            lazyColumn.item { GroupDeleteRow(onUnavailable) }
            lazyColumn.item { GroupTransferRow(onUnavailable) }
            lazyColumn.item { GroupReportRow(onUnavailable) }
            lazyColumn.item { GroupFooterSpacer() }
            lazyColumn.item { GroupExitRow(onUnavailable) }
        }
    }
}
