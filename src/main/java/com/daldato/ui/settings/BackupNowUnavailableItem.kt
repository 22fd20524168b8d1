/*
 * Lazy-list item for the backup-now setting that hands the backup icon, its label, the reason it
 * is unavailable and the caller's callback to UnavailableRow.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

private class BackupNowUnavailableItem(private val onUnavailable: (String) -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable override operator fun invoke(item: LazyItemScope) = UnavailableRow(AppIcon.Backup, Strings.backup_now, Strings.backup_action_unavailable, onUnavailable)
}
