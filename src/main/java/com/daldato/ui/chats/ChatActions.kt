package com.daldato.ui.chats

import androidx.compose.runtime.staticCompositionLocalOf

import com.daldato.shared.domain.MessageType

/**
 * Per-message capabilities threaded to the rows. Catch-up eligibility defaults to the
 * presentation policy; message intelligence defaults to none.
 */
val LocalCatchUpEligibility = staticCompositionLocalOf<CatchUpEligibility> { PresentationCatchUpPolicy() }
val LocalMessageIntelligence = staticCompositionLocalOf<MessageIntelligence?> { null }

/**
 * Which actions a message exposes, derived from its state: a deleted tombstone offers
 * only selection and delete. [MessageAction.COPY], [MessageAction.EXPLAIN] and
 * [MessageAction.TRANSLATE] are included only when there's text to act on.
 */
fun messageMenu(message: MessageUi): List<MessageAction> {
    if (message.deleted) return listOf(MessageAction.SELECT, MessageAction.DELETE)
    val hasText = textOf(message) != null
    return buildList {
        add(MessageAction.REPLY)
        add(MessageAction.REACT)
        if (hasText) add(MessageAction.COPY)
        add(MessageAction.FORWARD)
        if (hasText) {
            add(MessageAction.EXPLAIN)
            add(MessageAction.TRANSLATE)
        }
        add(MessageAction.SELECT)
        add(MessageAction.INFO)
        add(MessageAction.DELETE)
        if (!message.fromMe) add(MessageAction.REPORT)
    }
}

/** The text a message carries (caption for media), or null when there's nothing to act on. */
fun textOf(message: MessageUi): String? {
    if (message.deleted || message.contentUnavailable) return null
    // Media messages count only a non-blank caption; other messages count text only when the type
    // is TEXT.
    return if (message.media.isNotEmpty()) message.caption?.takeIf { it.isNotBlank() }
    else message.text?.takeIf { it.isNotBlank() && message.type == MessageType.TEXT }
}

/**
 * The delete options for this message and context. "Delete for me" is always available.
 * A message that isn't already a tombstone also offers delete for everyone when it is the
 * user's own, or remove for everyone when the viewer admins the group; their availability
 * comes from the context.
 */
fun deleteOptions(message: MessageUi, ctx: ChatContext): List<DeleteOption> = buildList {
    add(DeleteOption(DeleteKind.FOR_ME, available = true))
    // A tombstone can only be deleted for me.
    if (!message.deleted) {
        if (message.fromMe) {
            add(DeleteOption(DeleteKind.FOR_EVERYONE, available = ctx.deleteForEveryoneAvailable))
        } else if (ctx.isGroup && ctx.viewerIsAdmin) {
            add(DeleteOption(DeleteKind.REMOVE_FOR_EVERYONE, available = ctx.moderationAvailable))
        }
    }
}

/**
 * The bulk delete options for a whole multi-selection, per [BulkDeleteOptions].
 * Each message's offered kinds come from its single-message [deleteOptions].
 */
fun bulkDeleteOptions(messages: List<MessageUi>, ctx: ChatContext): BulkDeleteOptions {
    // An empty selection returns no options at all, not even FOR_ME; this also keeps all() below
    // from being vacuously true.
    if (messages.isEmpty()) return BulkDeleteOptions(emptyList(), mixed = false)
    // Each message's offered kinds, regardless of availability.
    val perMessage = messages.map { msg ->
        deleteOptions(msg, ctx).map { it.kind }.toSet()
    }
    val everyoneKinds = setOf(DeleteKind.FOR_EVERYONE, DeleteKind.REMOVE_FOR_EVERYONE)
    val allOffer = perMessage.all { kinds -> kinds.any { it in everyoneKinds } }
    val anyOffer = perMessage.any { kinds -> kinds.any { it in everyoneKinds } }
    return BulkDeleteOptions(
        options = buildList {
            add(DeleteOption(DeleteKind.FOR_ME, available = true))
            if (anyOffer) {
                // Own messages need delete-for-everyone availability, others need moderation
                // availability; any one failing disables the bulk option.
                val allAvailable = messages.all {
                    if (it.fromMe) ctx.deleteForEveryoneAvailable else ctx.moderationAvailable
                }
                // Both for-everyone kinds collapse into one FOR_EVERYONE entry. Example: three own
                // messages plus one other's in a chat the viewer doesn't admin gives anyOffer
                // true, allOffer false, so the option shows disabled and mixed is true.
                add(DeleteOption(DeleteKind.FOR_EVERYONE, available = allOffer && allAvailable))
            }
        },
        // Only some of the selected messages can be deleted for everyone.
        mixed = anyOffer && !allOffer,
    )
}

/**
 * The conversation-level menu. 1:1 leads with deleting the chat, then blocking;
 * groups lead with leaving, then deleting when allowed. Report is always reachable.
 */
fun conversationMenu(
    isGroup: Boolean,
    canBlock: Boolean,
    blocked: Boolean,
    groupDeleteAllowed: Boolean,
): List<ConversationAction> = buildList {
    // Clear chat comes first for both groups and 1:1 chats.
    add(ConversationAction.CLEAR_CHAT)
    if (isGroup) {
        add(ConversationAction.LEAVE_GROUP)
        if (groupDeleteAllowed) add(ConversationAction.DELETE_GROUP)
    } else {
        add(ConversationAction.DELETE_CHAT)
        // One entry toggles between block and unblock by current state.
        if (canBlock) add(if (blocked) ConversationAction.UNBLOCK else ConversationAction.BLOCK)
    }
    add(ConversationAction.REPORT)
}

/**
 * Maps AI outcomes to a panel phase. Null = still working. A result maps to
 * [PanelPhase.RESULT], a "nothing meaningful" catch-up to [PanelPhase.NOTHING],
 * [Unavailable] to [PanelPhase.UNAVAILABLE] and [Failure] to [PanelPhase.FAILURE].
 */
fun phaseOf(result: IntelligenceResult?): PanelPhase = when (result) {
    null -> PanelPhase.PROCESSING
    is IntelligenceResult.Text -> PanelPhase.RESULT
    is IntelligenceResult.Failure -> PanelPhase.FAILURE
    is IntelligenceResult.Unavailable -> PanelPhase.UNAVAILABLE
}

fun phaseOf(result: CatchUpResult?): PanelPhase = when (result) {
    null -> PanelPhase.PROCESSING
    is CatchUpResult.Summary -> PanelPhase.RESULT
    // NothingMeaningful is a data object, so it matches by equality rather than type.
    CatchUpResult.NothingMeaningful -> PanelPhase.NOTHING
    is CatchUpResult.Failure -> PanelPhase.FAILURE
    is CatchUpResult.Unavailable -> PanelPhase.UNAVAILABLE
}
