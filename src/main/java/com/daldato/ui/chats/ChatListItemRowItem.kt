/*
 * Renders the chat row at one index of the list, and marks it selected when its conversation
 * matches selectedId.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.shared.domain.ConversationId

private class ChatListItemRowItem(
    private val items: List<ChatListItemUi>,
    private val selectedId: ConversationId?,
    private val callbacks: ChatsListCallbacks,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or the lookup throws.
        val ui = items[i]
        // A row is selected when its conversation matches the current selection.
        ChatListRow(
            ui = ui,
            selected = ui.conversationId == selectedId,
            callbacks = callbacks,
        )
    }
}
