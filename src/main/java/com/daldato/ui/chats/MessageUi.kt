package com.daldato.ui.chats

import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.ui.media.MediaUi
import kotlinx.datetime.Instant

/**
 * A message row. [status] is the delivery lifecycle of the message.
 */
data class MessageUi(
    val id: MessageId,
    /** Plain text of the message, null for non-text. */
    val text: String?,
    val type: MessageType,
    val fromMe: Boolean,
    /** Label of the sender, null when not shown. */
    val senderLabel: String?,
    val sentAt: Instant,
    /** Local receive time. */
    val receivedAt: Instant,
    val status: MessageStatus,
    val reply: ReplyUi?,
    val reactions: List<ReactionUi>,
    /** A deleted message tombstone — text no longer shown. */
    val deleted: Boolean,
    /** An edited message. */
    val edited: Boolean,
    /** Disappearing timer (seconds), null = off. */
    val disappearingSeconds: Int?,
    /** Attachment nodes. Empty for non-media. */
    val media: List<MediaUi> = emptyList(),
    /** Text caption carried with media on the same message. */
    val caption: String? = null,
    /** True for a reach-me request row. */
    val reachMeRequest: Boolean = false,
    /** Original filename of an attachment; null for unnamed rows. */
    val attachmentName: String? = null,
    /** True when the body of this row exists but could not be decrypted. */
    val contentUnavailable: Boolean = false,
)
