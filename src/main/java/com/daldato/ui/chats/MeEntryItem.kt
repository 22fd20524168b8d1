/*
 * Builds the Me entry row, whose click marks the Me entry and then opens the assistant.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

private class MeEntryItem(private val callbacks: ChatsListCallbacks) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EntryRow(
            icon = { EntryIconSlot { SaatvaIcon(AppIcon.Person) } },
            title = Strings.me_title,
            subtitle = Strings.me_subtitle,
            onClick = remember(callbacks) { MeOpenAction(callbacks) },
        )
    }
}
