/*
 * Supplies the row for who can edit group info to the list. It gives UnavailableRow the lock icon,
 * the shared group-management-unavailable message and onUnavailable, rather than any setting
 * action.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

private class GroupInfoWhoCanEditItem(
    private val onUnavailable: (String) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        UnavailableRow(
            AppIcon.Lock,
            Strings.who_can_edit_info,
            Strings.group_management_unavailable,
            onUnavailable,
        )
    }
}
