package com.daldato.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.services.CommunityRole
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/** A member's role in a community. */
typealias MemberRole = CommunityRole

/** The default presenter: a tap runs the primary click and the actions are not offered. */
object PrimaryClickOnlyPresenter : ActionPresenter {
    @Composable
    override fun ActionHost(
        actions: List<UiAction>,
        onClick: () -> Unit,
        modifier: Modifier,
        content: @Composable () -> Unit,
    ) {
        Box(modifier.clickable(onClick = onClick)) { content() }
    }
}

/** A circle of [size] filled with [container], holding [content] in its centre. */
@Composable
private fun AvatarCircle(size: Dp, container: Color, modifier: Modifier, content: @Composable BoxScope.() -> Unit) {
    Surface(modifier.size(size), shape = CircleShape, color = container) {
        Box(contentAlignment = Alignment.Center, content = content)
    }
}

/**
 * A round avatar: the [photo] when there is one, else a group glyph for groups and the initials
 * of [name] for people. [neutral] uses the plain surface colour instead of the brand container.
 */
@Composable
fun Avatar(
    name: String,
    photo: ImageBitmap? = null,
    size: Dp = 40.dp,
    isGroup: Boolean = false,
    modifier: Modifier = Modifier,
    neutral: Boolean = false,
) {
    if (photo != null) {
        Image(photo, null, modifier.size(size).clip(CircleShape), contentScale = ContentScale.Crop)
        return
    }
    val colors = MaterialTheme.colorScheme
    AvatarCircle(size, if (neutral) colors.surfaceVariant else colors.primaryContainer, modifier) {
        // Up to two initials, one from each of the first two words.
        val initials = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1).uppercase() }
        if (isGroup || initials.isEmpty()) {
            SaatvaIcon(if (isGroup) AppIcon.Group else AppIcon.Person, null, size = size / 2)
        } else {
            Text(initials, fontSize = (size.value * 0.4f).sp, maxLines = 1)
        }
    }
}

/** The avatar of the user's own notes chat. */
@Composable
fun MeAvatar(size: Dp = 40.dp, modifier: Modifier = Modifier) {
    AvatarCircle(size, MaterialTheme.colorScheme.secondaryContainer, modifier) {
        SaatvaIcon(AppIcon.BookmarkFilled, null, size = size / 2)
    }
}

/** The avatar of the Vaya persona named [name]: its initial on the tertiary container. */
@Composable
fun VayaAvatar(name: String, size: Dp = 40.dp, modifier: Modifier = Modifier) {
    AvatarCircle(size, MaterialTheme.colorScheme.tertiaryContainer, modifier) {
        Text(name.take(1).uppercase(), fontSize = (size.value * 0.4f).sp, maxLines = 1)
    }
}

/** A centred spinner filling the space it is given. */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** A centred error [message] with a button that calls [onRetry]. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    CenteredColumn(modifier) {
        SaatvaIcon(AppIcon.Error, null, tint = MaterialTheme.colorScheme.error, size = 40.dp)
        Text(message, textAlign = TextAlign.Center)
        OutlinedButton(onClick = onRetry) {
            Text(Strings.try_again)
        }
    }
}

/** A centred [icon] and [title], with an optional [body] line and [action] below. */
@Composable
fun EmptyState(
    icon: AppIcon,
    title: String,
    modifier: Modifier = Modifier,
    body: String? = null,
    action: (@Composable () -> Unit)? = null,
) {
    CenteredColumn(modifier) {
        SaatvaIcon(icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, size = 48.dp)
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        body?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
        action?.invoke()
    }
}

@Composable
private fun CenteredColumn(modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

/**
 * Asks to confirm an action through the host's [LocalDialogPresenter]. Confirming runs
 * [onConfirm] and then closes the dialog through [onDismiss].
 */
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    LocalDialogPresenter.current.Confirm(title, text, confirmLabel, { onConfirm(); onDismiss() }, onDismiss)
}

/** A confirmation drawn in place as a card: [title], [text], Cancel and [confirmLabel]. */
@Composable
fun ConfirmCard(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(text, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                TextButton(onClick = onDismiss) {
                    Text(Strings.cancel)
                }
                Button(onClick = onConfirm) { Text(confirmLabel) }
            }
        }
    }
}

/** A single-line search box; a clear button shows while [query] is not empty. */
@Composable
fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        // A null description leaves this search icon unannounced by screen readers, unlike the
        // labelled clear-search icon.
        leadingIcon = { SaatvaIcon(AppIcon.Search, null) },
        trailingIcon = if (query.isEmpty()) null else {
            {
                IconButton(onClick = { onQueryChange("") }) {
                    SaatvaIcon(AppIcon.Close, Strings.clear_search)
                }
            }
        },
        singleLine = true,
        shape = MaterialTheme.shapes.extraLarge,
    )
}

/** A list section title, marked as a heading for assistive tech. */
@Composable
fun SectionHeader(label: String, modifier: Modifier = Modifier) {
    Text(
        label,
        modifier.padding(horizontal = 16.dp, vertical = 8.dp).semantics { heading() },
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** A quiet notice saying why something cannot be done. */
@Composable
fun UnavailableNotice(text: String, modifier: Modifier = Modifier) {
    Surface(modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceVariant) {
        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            SaatvaIcon(AppIcon.Info, null, size = 20.dp)
            Text(text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The unread count of a chat row, capped at "99+"; draws nothing at zero. */
@Composable
fun UnreadBadge(count: Int, modifier: Modifier = Modifier) {
    if (count <= 0) return
    val label = Strings.unread_count.replace("{count}", "$count")
    Badge(modifier.semantics { contentDescription = label }) { Text(if (count > 99) "99+" else "$count") }
}

/** The delivery tick for [status]; a failed message shows the error glyph in the error colour. */
@Composable
fun MessageStatusIcon(
    status: MessageStatus,
    tint: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    modifier: Modifier = Modifier,
) {
    val (icon, label) = when (status) {
        MessageStatus.SENDING -> AppIcon.Sending to Strings.status_sending
        MessageStatus.SENT -> AppIcon.Sent to Strings.status_sent
        MessageStatus.DELIVERED -> AppIcon.Delivered to Strings.status_delivered
        MessageStatus.READ -> AppIcon.Read to Strings.status_read
        MessageStatus.FAILED -> AppIcon.Error to Strings.status_failed
    }
    val color = if (status == MessageStatus.FAILED) MaterialTheme.colorScheme.error else tint
    SaatvaIcon(icon, label, modifier, tint = color, size = 16.dp)
}

/** A menu entry of the platform's dropdown menu. */
@Composable
fun PlatformDropdownMenuItem(text: @Composable () -> Unit, onClick: () -> Unit, modifier: Modifier = Modifier) {
    DropdownMenuItem(text = text, onClick = onClick, modifier = modifier)
}
