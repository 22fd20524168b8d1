package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId

/**
 * Header / composer / notice state for the chat-detail screen, grouped into one object.
 * The trailing fields have defaults (null / 0 / false).
 */
class ChatDetailState(
    val title: String,
    val isGroup: Boolean,
    val memberCount: Int,
    val disappearingSeconds: Int?,
    val messages: List<MessageUi>,
    val isLoading: Boolean,
    val error: String?,
    val draft: String,
    val canSend: Boolean,
    val isSending: Boolean,
    val replyTarget: MessageUi?,
    val notice: String?,
    val canBlock: Boolean,
    val conversationId: com.daldato.shared.domain.ConversationId? = null,
    val unreadCount: Int = 0,
    val viewerIsAdmin: Boolean = false,
    /** The conversation is blocked. */
    val blocked: Boolean = false,
    /** Group "Delete this group" is offered. */
    val groupDeleteAllowed: Boolean = false,
    val groupPhoto: ByteArray? = null,
    /** A referenced message to jump to (null = none). */
    val jumpTarget: com.daldato.shared.domain.MessageId? = null,
    val peerUserId: com.daldato.shared.domain.UserId? = null,
)
