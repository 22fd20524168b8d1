/*
 * Lazy-list item that renders BackupPanel with the stored BackupClient, passing it on even when it
 * is null; the item scope is not read.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.shared.domain.BackupClient

private class BackupPanelItem(private val backups: BackupClient?) : @Composable LazyItemScope.() -> Unit {
    @Composable override operator fun invoke(item: LazyItemScope) = BackupPanel(backups)
}
