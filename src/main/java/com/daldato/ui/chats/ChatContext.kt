package com.daldato.ui.chats

/**
 * Per-chat capabilities the host uses to decide which long-press actions to offer on a message.
 */
data class ChatContext(
    val isGroup: Boolean,
    val viewerIsAdmin: Boolean = false,
    /** Whether delete-for-everyone is offered for this conversation. */
    val deleteForEveryoneAvailable: Boolean = false,
    /** Whether group moderation (remove-for-everyone) is offered. */
    val moderationAvailable: Boolean = false,
)
