package com.daldato.ui.chats

// Lazy list key: the row's conversation id.
private object ChatItemIdSelector : (ChatListItemUi) -> Any? {
    /**
     * Ids must be unique; Compose lazy lists reject duplicate keys.
     */
    override fun invoke(item: ChatListItemUi) = item.conversationId.value
}
