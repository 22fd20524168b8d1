/*
 * Places the archive toggle icon, chosen by showArchived, inside EntryIconSlot.
 */
package com.daldato.ui.chats

import androidx.compose.runtime.Composable

internal class ArchiveIconSlot(private val showArchived: Boolean) {
    @Composable
    operator fun invoke() {
        EntryIconSlot {
            ArchiveIconContent(showArchived).invoke()
        }
    }
}
