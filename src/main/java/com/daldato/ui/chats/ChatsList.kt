/*
 * Renders the root chat screen as a search field above a lazy list that holds the fixed entry
 * rows, an archive toggle, a divider and the conversation rows. ChatsListContent picks which rows
 * are visible from the archived flag and the query, and it routes every tap to ChatsListCallbacks.
 * Row actions come from chatRowActions, which ActionTarget attaches to each conversation row. The
 * caller owns all the state: query, showArchived and selectedId are passed in, and changes are
 * reported back only through lambdas.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.Avatar
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.MessageStatusIcon
import com.daldato.ui.components.SearchField
import com.daldato.ui.components.UiAction
import com.daldato.ui.components.UnreadBadge
import com.daldato.ui.format.UiFormat
import com.daldato.ui.groups.GroupAvatar
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * The root chat list: Vaya / Me / Communities entries, an archive toggle,
 * then the filtered conversation rows.
 */
@Composable
fun ChatsListContent(
    items: List<ChatListItemUi>,
    isLoading: Boolean,
    error: String?,
    query: String,
    onQueryChange: (String) -> Unit,
    showArchived: Boolean,
    onToggleShowArchived: () -> Unit,
    selectedId: ConversationId?,
    callbacks: ChatsListCallbacks,
    modifier: Modifier = Modifier,
) {
    // Rows are kept only when their archived flag equals showArchived, and the query filter runs
    // after that, so a search never crosses between the root view and the archive view.
    // archivedCount ignores the query, so the toggle label shows the total number of archived
    // chats even while a search is hiding some of them.
    val visible = ChatPresentation.filter(items.filter { it.archived == showArchived }, query)
    val archivedCount = items.count { it.archived }

    Column(modifier = modifier.fillMaxSize()) {
        SearchField(
            query = query,
            onQueryChange = onQueryChange,
            placeholder = Strings.search_chats,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        )

        // The loading and error states replace the list only when there are no items at all. If
        // rows already exist, the list stays on screen during a reload or after an error. When
        // loading and an error happen together with an empty list, the loading state is shown,
        // because it is checked first.
        when {
            isLoading && items.isEmpty() -> LoadingState()
            error != null && items.isEmpty() -> ErrorState(error, onRetry = callbacks.onRetry)
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The Vaya, Me and Communities entries are shown only in the root view. The
                // archive view starts directly with the toggle row.
                if (!showArchived) {
                    item(key = "vaya") {
                        EntryRow({ EntryIconSlot { SaatvaIcon(AppIcon.Ai, "Vaya") } }, "Vaya", "AI assistant", VayaOpenAction(callbacks))
                    }
                    item(key = "me") {
                        EntryRow({ EntryIconSlot { SaatvaIcon(AppIcon.BookmarkFilled, Strings.me_title) } }, Strings.me_title, "Notes, links & files · only you", MeOpenAction(callbacks))
                    }
                    item(key = "communities") {
                        EntryRow({ EntryIconSlot { SaatvaIcon(AppIcon.SpacesObjects, Strings.communities_title) } }, Strings.communities_title, "Schools, churches & more") { callbacks.onOpenCommunities() }
                    }
                }
                // The toggle row appears when at least one chat is archived, or while the archive
                // view is open. This keeps a way back out even if the archived count drops to
                // zero. Example: 3 archived chats in the root view give the label
                // "<arch_show_prefix> (3)". Inside the archive view the label is arch_hide.
                if (archivedCount > 0 || showArchived) {
                    item(key = "archived") {
                        ListItem(
                            headlineContent = { androidx.compose.material3.Text(if (showArchived) Strings.arch_hide else "${Strings.arch_show_prefix} ($archivedCount)") },
                            leadingContent = { SaatvaIcon(AppIcon.Archive, Strings.arch_title) },
                            // Toggle between the normal root and the archive view.
                            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggleShowArchived),
                        )
                    }
                }
                // The divider is always added, so it separates the header rows from the
                // conversation rows or from the empty placeholder.
                item(key = "divider") { androidx.compose.material3.HorizontalDivider() }
                // Only the conversation section is replaced by the placeholder. The entry rows and
                // the toggle above it stay, so an empty archive view still shows the toggle.
                if (visible.isEmpty()) {
                    item(key = "empty") { EmptyChatsPlaceholder(query) }
                } else {
                    // LazyColumn keys must be unique across the whole list, including the fixed
                    // keys "vaya", "me", "communities", "archived", "divider" and "empty".
                    // Duplicate conversation ids would break this rule. Keying by id lets Compose
                    // keep each row's state when the list is reordered.
                    items(visible, key = { it.conversationId.value }) { item ->
                        ChatListRow(item, item.conversationId == selectedId, callbacks)
                    }
                }
            }
        }
    }
}

/** Shown in place of rows: no chats at all, or nothing matching the search. */
@Composable
fun EmptyChatsPlaceholder(query: String) {
    // A query made only of whitespace counts as blank, so it shows the "no chats" title with its
    // body text. Any other query shows the no-results title with no body.
    EmptyState(
        icon = AppIcon.Chats,
        title = if (query.isBlank()) Strings.no_chats else Strings.no_search_results,
        // Keep the empty state at least 240dp tall.
        modifier = Modifier.heightIn(min = 240.dp),
        body = if (query.isBlank()) Strings.no_chats_body else null,
    )
}

/**
 * Builds a tappable navigation row. An empty action list goes to ActionTarget, so these rows have
 * only the click and no row actions. The Button role is set for accessibility. A null supporting
 * value leaves the ListItem supporting slot empty instead of rendering an empty line. Supporting
 * text is cut to one line with an ellipsis, and the trailing chevron is plain text.
 */
@Composable
private fun EntryRow(icon: @Composable () -> Unit, title: String, supporting: String?, onClick: () -> Unit) {
    ActionTarget(emptyList(), onClick, Modifier.semantics { role = Role.Button }) {
        ListItem(
            headlineContent = {
                androidx.compose.material3.Text(title)
            },
            supportingContent = supporting?.let {
                {
                    androidx.compose.material3.Text(
                        supporting,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            },
            leadingContent = icon,
            trailingContent = {
                androidx.compose.material3.Text("›", color = MaterialTheme.colorScheme.onSurfaceVariant)
            },
        )
    }
}

/**
 * Holds the entry icons in a 52dp circle filled with secondaryContainer. This matches the 52dp
 * conversation avatars, so entry icons and avatars line up in one column.
 */
@Composable
private fun EntryIconSlot(content: @Composable () -> Unit) {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/** Chat-row actions: pin/unpin, mute/unmute, archive/unarchive and a
 *  destructive delete. */
fun chatRowActions(item: ChatListItemUi, callbacks: ChatsListCallbacks): List<UiAction> = listOf(
    UiAction(if (item.pinned) Strings.unpin else Strings.pin, AppIcon.Pin) { callbacks.onTogglePinned(item.conversationId) },
    UiAction(if (item.muted) Strings.unmute else Strings.mute, AppIcon.Mute) { callbacks.onToggleMuted(item.conversationId) },
    UiAction(if (item.archived) Strings.unarchive else Strings.archive, AppIcon.Archive) { callbacks.onToggleArchived(item.conversationId) },
    UiAction(Strings.delete_chat, null, destructive = true) { callbacks.onDelete(item.conversationId) },
)

/** One conversation row: avatar (group style for groups), title + Group
 *  label, preview line, timestamp, unread badge, and row actions. */
@Composable
fun ChatListRow(item: ChatListItemUi, selected: Boolean, callbacks: ChatsListCallbacks) {
    // The selected row uses secondaryContainer as its background, the same color as the entry icon
    // circles. Every other row uses surface.
    val background = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface
    // Actions are rebuilt on each composition from the current pinned, muted and archived flags,
    // so their labels switch after a toggle, for example from pin to unpin.
    val actions = chatRowActions(item, callbacks)

    // A tap opens the conversation. The selected flag is also written into semantics, so
    // accessibility services can report the highlighted row.
    ActionTarget(
        actions = actions,
        onClick = { callbacks.onOpen(item.conversationId) },
        modifier = Modifier.semantics { this.selected = selected },
    ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .heightIn(min = 72.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only group chats pass avatarBytes. One-to-one chats give Avatar a null image, so any
        // bytes on those items are not drawn.
        if (item.isGroup) {
            GroupAvatar(item.title, item.avatarBytes, 52.dp)
        } else {
            Avatar(item.title, null, 52.dp)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets a long title shrink and end with an ellipsis
                // without taking spare width. The group label therefore sits right after the
                // title, while the weighted spacer below pushes the timestamp to the far edge. The
                // title is bold whenever unreadCount is above 0.
                Text(
                    item.title,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = if (item.unreadCount > 0) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (item.isGroup) {
                    Spacer(Modifier.width(6.dp))
                    Text(Strings.group_label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Spacer(Modifier.weight(1f))
                // The timestamp uses the primary color for unread chats, matching the bold title.
                Text(
                    UiFormat.listTimestamp(item.timestamp),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (item.unreadCount > 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                val status = item.lastStatus
                // The delivery icon appears only for the user's own last message with a known
                // status and no draft. Here the draft is checked against null, while the preview
                // text below checks for a blank draft. For example, draft "  " hides the status
                // icon but still shows the normal preview.
                if (item.previewFromMe && status != null && item.draft == null) {
                    MessageStatusIcon(status)
                }
                if (item.disappearing) {
                    SaatvaIcon(AppIcon.Timer, Strings.disappearing_on, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // A blank draft counts as no draft for the preview text. A non-blank draft
                // replaces the preview with the draft prefix in the error color.
                val drafted = item.draft?.takeIf { it.isNotBlank() }
                Text(
                    text = when {
                        drafted != null -> "${Strings.draft_prefix} $drafted"
                        else -> item.preview ?: Strings.no_messages_short
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (drafted != null) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The trailing indicators come in this order: mute icon, pin icon, then the unread
                // badge. Each icon is 16dp.
                if (item.muted) {
                    SaatvaIcon(AppIcon.Mute, Strings.muted, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (item.pinned) {
                    SaatvaIcon(AppIcon.Pin, Strings.pinned, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                UnreadBadge(item.unreadCount)
            }
        }
    }
    }
}
