package com.daldato.ui.chats

import com.daldato.shared.domain.MessageId

/**
 * The callback surface for [ChatDetailScreen], grouped into one object. Message-scoped lambdas
 * receive the [com.daldato.shared.domain.MessageId]; optional ones default to null (inert).
 */
class ChatDetailCallbacks(
    val onBack: (() -> Unit)?,
    /** Open the chat-info surface (required). */
    val onOpenInfo: () -> Unit,
    val onDraftChange: (String) -> Unit,
    val onSend: () -> Unit,
    val onReply: (MessageId) -> Unit,
    val onCancelReply: () -> Unit,
    val onDeleteForMe: (MessageId) -> Unit,
    val onBlock: () -> Unit,
    /** Handler for capabilities that are not available. */
    val onUnavailable: (String) -> Unit,
    val onDismissNotice: () -> Unit,
    val onRetry: () -> Unit,
    /** Long-press "Delete for everyone" bulk op (capability gated by [ChatContext]); null = inert. */
    val onDeleteForEveryone: ((List<com.daldato.shared.domain.MessageId>) -> Unit)? = null,
    /** Long-press "Remove for everyone" — group moderation (capability gated by [ChatContext.moderationAvailable]); null = inert. */
    val onRemoveForEveryone: ((List<com.daldato.shared.domain.MessageId>) -> Unit)? = null,
    /** Long-press single-target actions (null = inert). */
    val onForward: ((MessageId) -> Unit)? = null,
    val onReact: ((MessageId) -> Unit)? = null,
    val onReportMessage: ((MessageId) -> Unit)? = null,
    /** App-bar routes (null = inert). */
    val onReportConversation: (() -> Unit)? = null,
    val onClearChat: (() -> Unit)? = null,
    val onDeleteChat: (() -> Unit)? = null,
    val onLeaveGroup: (() -> Unit)? = null,
    val onDeleteGroup: (() -> Unit)? = null,
    /** Unblock the 1:1 peer. null = inert. */
    val onUnblock: (() -> Unit)? = null,
    /** Quiet send. null = inert. */
    val onSendQuietly: (() -> Unit)? = null,
    /** Request REACH ME from the peer. null = inert. */
    val onReachMe: (() -> Unit)? = null,
    /** Respond in-chat to an incoming REACH-REQUEST message. null = inert. */
    val onRespondReachMe: ((MessageId, ReachMeResponse) -> Unit)? = null,
    /** Request a jump to a referenced message (null = inert). */
    val onJumpTo: ((MessageId) -> Unit)? = null,
    /** Open the attachment picker (null = inert). */
    val onPickAttachment: ((Boolean) -> Unit)? = null,
    /** Open an inbound attachment (null = inert). */
    val onOpenAttachment: ((MessageId) -> Unit)? = null,
)
