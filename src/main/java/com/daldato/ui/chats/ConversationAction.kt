package com.daldato.ui.chats

/** Actions that apply to a whole chat or group. */
enum class ConversationAction {
    CLEAR_CHAT,
    DELETE_CHAT,
    LEAVE_GROUP,
    DELETE_GROUP,
    /**
     * BLOCK and UNBLOCK are separate values rather than one toggle action.
     */
    BLOCK,
    UNBLOCK,
    REPORT,
}
