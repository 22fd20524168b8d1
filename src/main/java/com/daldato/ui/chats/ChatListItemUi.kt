/*
 * Holds what one conversation row in a chat list shows: its title, the last-message preview and
 * status, the unread count and the row's flags.
 */
package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageStatus
import kotlinx.datetime.Instant

/**
 * The generated equals and hashCode compare avatarBytes by array reference, so two items with
 * identical avatar bytes in separate arrays are unequal.
 */
data class ChatListItemUi(
    val conversationId: ConversationId,
    val title: String,
    val isGroup: Boolean,
    val preview: String?,
    val previewFromMe: Boolean,
    val lastStatus: MessageStatus?,
    val timestamp: Instant,
    val unreadCount: Int,
    val pinned: Boolean,
    val muted: Boolean,
    val archived: Boolean,
    val draft: String?,
    val disappearing: Boolean,
    val avatarBytes: ByteArray? = null,
)
