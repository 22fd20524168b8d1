/*
 * Supplies the leave-group row for the group info list as a list item body. It passes
 * UnavailableRow the group-management-unavailable message and onUnavailable, and marks the row
 * destructive.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

private class GroupInfoLeaveItem(
    private val onUnavailable: (String) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        UnavailableRow(
            AppIcon.Logout,
            Strings.leave_group,
            Strings.group_management_unavailable,
            onUnavailable,
            destructive = true,
        )
    }
}
