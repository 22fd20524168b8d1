/*
 * Renders one chat message row in Compose. MessageBubble places a bubble at the end edge for own
 * messages and at the start for others. While selecting, it adds a checkbox and routes taps to
 * selection. MessageBubbleContent then stacks these parts in a fixed order: attachment button,
 * sender label, reply preview, exactly one body variant, translation, reactions, a time and status
 * footer, and info lines that animate in and out. mentionText colours @mentions in captions and
 * readable text bodies, and statusLabel turns a send status into the text shown in the info lines.
 */
package com.daldato.ui.chats

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Checkbox
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import com.daldato.shared.domain.MessageStatus
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.UiAction

import com.daldato.ui.components.MessageStatusIcon
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.media.MediaAttachment

/**
 * Every part is optional except the body and the footer. statusTint is used only for the status
 * icon on own messages.
 */
@Composable
private fun MessageBubbleContent(
    message: MessageUi,
    onOpenAttachment: (() -> Unit)?,
    onRespondReachMe: (ReachMeResponse) -> Unit,
    translation: TranslationUi?,
    onToggleTranslation: (TranslationUi) -> Unit,
    showInfo: Boolean,
    onUnavailable: (String) -> Unit,
    statusTint: Color,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        // Attachment open control, shown above the body.
        if (message.attachmentName != null && onOpenAttachment != null && !message.deleted) {
            TextButton(onClick = onOpenAttachment) { AttachmentButtonContent(message) }
        }
        message.senderLabel?.let {
            Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        }
        // The reply preview sits outside the body branches, so it still shows above the deleted
        // notice.
        message.reply?.let { reply ->
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
                modifier = Modifier.padding(vertical = 4.dp),
            ) { ReplySurfaceContent(reply) }
        }
        // Branch order sets priority: deleted beats a reach-me request, which beats media, which
        // beats text. A deleted message with media shows only the deleted notice.
        if (message.deleted) {
            Text(Strings.message_deleted, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Light)
        } else if (message.reachMeRequest) {
            ReachMeCard(message.fromMe, onRespondReachMe)
        } else if (message.media.isNotEmpty()) {
            Column(
                modifier = Modifier.padding(vertical = 2.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each attachment reports its own unavailability through onUnavailable, which is
                // passed straight through from the caller.
                message.media.forEach { MediaAttachment(it, onUnavailable = onUnavailable) }
            }
            // A caption is drawn only in this media branch, below all attachments, with mentions
            // styled.
            message.caption?.let {
                Text(
                    mentionText(it, MaterialTheme.colorScheme.primary),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        } else {
            // A null text falls back to the localized unavailable string, so the Text always gets
            // a string.
            val body = message.text ?: Strings.message_unavailable
            // An unavailable body renders in a light weight and gets no mention styling.
            val unavailable = message.deleted || message.contentUnavailable
            Text(
                text = if (unavailable) AnnotatedString(body) else mentionText(body, MaterialTheme.colorScheme.primary),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (unavailable) FontWeight.Light else FontWeight.Normal,
            )
        }
        // Translation is hidden for deleted messages. The original body stays above, and the
        // translated text is added under a divider only while showingTranslation is true.
        if (translation != null && !message.deleted) {
            if (translation.showingTranslation) {
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                Text(translation.text, style = MaterialTheme.typography.bodyLarge)
            }
            // The toggle button stays visible in both states. Zero content padding keeps it flush
            // with the body text.
            TextButton(
                onClick = { onToggleTranslation(translation) },
                contentPadding = PaddingValues(0.dp),
            ) { TranslationButtonContent(translation) }
        }
        if (message.reactions.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                message.reactions.forEach { reaction ->
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = MaterialTheme.colorScheme.surface,
                    ) {
                        // The description template gets its placeholders filled; for example, an
                        // emoji with count 3 replaces {emoji} with that emoji and {count} with
                        // "3".
                        ReactionSurfaceContent(
                            reaction,
                            Strings.reaction_description
                                .replace("{emoji}", reaction.emoji)
                                .replace("{count}", reaction.count.toString()),
                        )
                    }
                }
            }
        }
        // The footer aligns to the end of the column for every message, whichever side the bubble
        // is on.
        Row(
            modifier = Modifier
                .align(Alignment.End)
                .padding(top = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (message.edited) {
                Text(Strings.edited, style = MaterialTheme.typography.labelSmall)
            }
            // Only null versus non-null matters here, so a value of 0 still shows the timer icon.
            if (message.disappearingSeconds != null) {
                SaatvaIcon(AppIcon.Timer, Strings.disappearing_on, modifier = Modifier.size(12.dp))
            }
            Text(UiFormat.clock(message.sentAt), style = MaterialTheme.typography.labelSmall)
            // Send status is shown only on own messages, since incoming messages have no send
            // state to display.
            if (message.fromMe) {
                MessageStatusIcon(status = message.status, tint = statusTint)
            }
        }
        // The info lines mount and unmount with an animation whenever showInfo flips.
        AnimatedVisibility(visible = showInfo) { MessageMetaContent(message) }
    }
}

/**
 * One message row: the bubble sits at the end edge for own messages and at the start for others.
 * While selecting ([selected] non-null) a checkbox leads the row and a tap toggles the selection.
 */
@Composable
fun MessageBubble(
    ui: MessageUi,
    showInfo: Boolean,
    actions: List<UiAction>,
    onUnavailable: (String) -> Unit,
    translation: TranslationUi?,
    onTranslationChange: (TranslationUi) -> Unit,
    selected: Boolean?,
    onToggleSelect: () -> Unit,
    onRespondReachMe: ((ReachMeResponse) -> Unit)?,
    onOpenAttachment: (() -> Unit)?,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = if (ui.fromMe) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null selected means the row is not in selection mode, so no checkbox is drawn.
        // Otherwise the checkbox reflects the value and toggles through the same callback as a
        // tap.
        if (selected != null) Checkbox(selected, { onToggleSelect() })
        // A tap toggles selection only while selecting; outside selection mode this lambda does
        // nothing. The bubble width is capped at 560 dp.
        ActionTarget(actions, { if (selected != null) onToggleSelect() }, Modifier.widthIn(max = 560.dp)) {
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = if (ui.fromMe) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            ) {
                // The nullable reach-me handler is wrapped so the content always gets a function.
                // With no handler, responses are silently dropped.
                MessageBubbleContent(
                    ui, onOpenAttachment, { r -> onRespondReachMe?.invoke(r) }, translation, onTranslationChange,
                    showInfo, onUnavailable, MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

@Composable
private fun AttachmentButtonContent(message: MessageUi) {
    SaatvaIcon(AppIcon.Attachment, null, size = 18.dp)
    Spacer(Modifier.width(6.dp))
    // orEmpty guards the nullable name. The caller renders this only when attachmentName is
    // non-null.
    Text(message.attachmentName.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
private fun ReplySurfaceContent(reply: ReplyUi) {
    Column(Modifier.padding(8.dp)) {
        Text(reply.authorLabel, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        // Long reply excerpts are clipped to two lines with an ellipsis.
        Text(reply.excerpt, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun TranslationButtonContent(translation: TranslationUi) {
    // The label names the view the tap will switch to, not the one currently shown.
    Text(
        if (translation.showingTranslation) Strings.show_original else Strings.show_translation,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun ReactionSurfaceContent(reaction: ReactionUi, description: String) {
    // The visible text is the emoji followed by the count. The semantics description gives screen
    // readers the localized sentence instead.
    Text(
        "${reaction.emoji} ${reaction.count}",
        Modifier.padding(horizontal = 6.dp, vertical = 2.dp).semantics { contentDescription = description },
        style = MaterialTheme.typography.labelMedium,
    )
}

/** The message info lines: when it was sent, and its receipt or delivery status. */
@Composable
private fun MessageMetaContent(message: MessageUi) {
    Column(Modifier.padding(top = 4.dp)) {
        // {time} is filled with the short date and time of sentAt.
        Text(Strings.info_sent.replace("{time}", UiFormat.shortDateTime(message.sentAt)), style = MaterialTheme.typography.labelSmall)
        Text(
            if (message.fromMe) {
                Strings.info_status.replace("{status}", statusLabel(message.status))
            } else {
                Strings.info_received.replace("{time}", UiFormat.shortDateTime(message.receivedAt))
            },
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * The when is used as an expression, so it must cover every status. Adding a status requires a
 * label here before this compiles.
 */
private fun statusLabel(status: MessageStatus): String = when (status) {
    MessageStatus.SENDING -> Strings.status_sending
    MessageStatus.SENT -> Strings.status_sent
    MessageStatus.DELIVERED -> Strings.status_delivered
    MessageStatus.READ -> Strings.status_read
    MessageStatus.FAILED -> Strings.status_failed
}

/** [text] with each @mention drawn in [color]. */
fun mentionText(text: String, color: Color): AnnotatedString = buildAnnotatedString {
    // The whole text is appended first, so match ranges index straight into the built string.
    append(text)
    // A mention is @ followed by one or more word characters, so a lone @ is left unstyled. The
    // pattern has no boundary check, so "a@b" styles "@b".
    Regex("@\\w+").findAll(text).forEach {
        // range.last is inclusive while addStyle takes an exclusive end, hence the +1. In "hi
        // @ana!" the match covers 3..6, so indices 3 to 7 are styled and "!" is not.
        addStyle(SpanStyle(color = color, fontWeight = FontWeight.SemiBold), it.range.first, it.range.last + 1)
    }
}
