/*
 * Builds the fixed Communities entry row with a groups icon, a title and a hint.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

private class CommunitiesEntryItem(private val callbacks: ChatsListCallbacks) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EntryRow(
            icon = { EntryIconSlot { SaatvaIcon(AppIcon.Groups) } },
            title = Strings.communities,
            subtitle = Strings.communities_hint,
            onClick = callbacks.onOpenCommunities,
        )
    }
}
