/*
 * Groups the chat list screen's event handlers: each per-conversation action receives the target
 * ConversationId, while the assistant, communities and retry handlers take no argument.
 */
package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId

class ChatsListCallbacks(
    val onOpen: (ConversationId) -> Unit,
    val onTogglePinned: (ConversationId) -> Unit,
    val onToggleArchived: (ConversationId) -> Unit,
    val onToggleMuted: (ConversationId) -> Unit,
    val onDelete: (ConversationId) -> Unit,
    val onOpenAssistant: () -> Unit,
    val onOpenCommunities: () -> Unit,
    val onRetry: () -> Unit,
)
