/*
 * Builds the row that switches between chats and archived chats; its icon, title and subtitle all
 * follow showArchived.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.localization.Strings
import kotlin.text.replace

private class ArchivedEntryItem(
    private val showArchived: Boolean,
    private val archivedCount: Int,
    private val onToggleShowArchived: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EntryRow(
            icon = { ArchiveIconSlot(showArchived).invoke() },
            title = if (showArchived) Strings.back_to_chats else Strings.archived_chats,
            subtitle = if (showArchived) null
                else Strings.archived_count.replace("{count}", archivedCount.toString()),
            onClick = onToggleShowArchived,
        )
    }
}
