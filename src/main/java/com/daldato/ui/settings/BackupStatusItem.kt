/*
 * Lazy-list item that shows BackupStatus for the backups field of the SettingsData captured at
 * construction.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class BackupStatusItem(private val data: SettingsData) : @Composable LazyItemScope.() -> Unit {
    @Composable override operator fun invoke(item: LazyItemScope) = BackupStatus(data.backups)
}
