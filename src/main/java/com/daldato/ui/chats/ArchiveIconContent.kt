/*
 * Picks and draws one icon for the archive toggle.
 */
package com.daldato.ui.chats

import androidx.compose.runtime.Composable
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon

internal class ArchiveIconContent(private val showArchived: Boolean) {
    @Composable
    operator fun invoke() {
        // While archived chats are shown the icon offers Unarchive, otherwise Archive.
        SaatvaIcon(if (showArchived) AppIcon.Unarchive else AppIcon.Archive, null)
    }
}
