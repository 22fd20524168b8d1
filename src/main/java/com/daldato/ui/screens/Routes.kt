/*
 * Connects the chat view models to Compose content for three screens: the chat list, a single
 * chat, and that chat's info page. Each route collects view model flows as Compose state, turns
 * domain conversations, messages and contacts into UI state through ChatPresentation, and passes
 * callbacks that send user actions back to the view model. The detail route also merges a private
 * group's event history into the message timeline. For one-to-one chats it wires direct file
 * attachments from composition locals, with a shared busy flag that makes pick and open do nothing
 * while a direct upload or download runs.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId
import com.daldato.ui.chats.ChatDetailCallbacks
import com.daldato.ui.chats.ChatDetailContent
import com.daldato.ui.chats.ChatDetailState
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.chats.ChatsListCallbacks
import com.daldato.ui.chats.ChatsListContent
import com.daldato.ui.chats.MessageUi
import com.daldato.ui.chats.LocalDirectFiles
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LoadingState
import com.daldato.ui.groups.GroupInfoContent
import com.daldato.ui.groups.GroupInfoState
import com.daldato.ui.groups.GroupWords
import com.daldato.ui.groups.LocalGroupFiles
import com.daldato.ui.localization.Strings
import com.daldato.ui.viewmodel.ChatDetailViewModel
import com.daldato.ui.viewmodel.ChatsViewModel

import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

@Composable
fun ChatsListRoute(
    vm: ChatsViewModel,
    selectedId: ConversationId?,
    onOpen: (ConversationId) -> Unit,
    onOpenAssistant: () -> Unit,
    onOpenCommunities: () -> Unit,
    modifier: Modifier = Modifier,
    groupPhotos: Map<ConversationId, ByteArray?> = emptyMap(),
) {
    // Each collectAsState subscription recomposes this route whenever its flow emits.
    val conversations by vm.conversations.collectAsState()
    val messages by vm.lastMessages.collectAsState()
    val contacts by vm.contacts.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()

    // The query and archive toggle use rememberSaveable, so they survive configuration changes.
    // The pending delete uses plain remember and is lost on recreation.
    var query by rememberSaveable { mutableStateOf("") }
    var showArchived by rememberSaveable { mutableStateOf(false) }
    // A non-null value means the delete confirmation dialog is shown for that conversation.
    var pendingDelete by remember { mutableStateOf<ConversationId?>(null) }

    // Items are rebuilt only when one of the three keys changes. The clock is read once per
    // rebuild, so every item gets the same `now`, and that value is not refreshed until a key
    // changes.
    val items = remember(conversations, messages, contacts) {
        val nameMap = ChatPresentation.contactNames(contacts)
        val now = Clock.System.now()
        val mapped = conversations.map { c: Conversation ->
            ChatPresentation.toListItem(
                c,
                messages[c.conversationId],
                nameMap,
                vm.currentDeviceId,
                now,
                vm.ownDevices,
            )
        }
        ChatPresentation.sort(mapped)
    }
    // The mapping runs on every recomposition outside remember, so new group photos show without
    // rebuilding items. Items with no photo entry get null avatar bytes, even if toListItem had
    // set them.
    val projectedItems = items.map { item ->
        item.copy(avatarBytes = groupPhotos[item.conversationId])
    }

    ChatsListContent(
        items = projectedItems,
        isLoading = loading,
        error = error,
        query = query,
        onQueryChange = { q: String -> query = q },
        showArchived = showArchived,
        onToggleShowArchived = { showArchived = !showArchived },
        selectedId = selectedId,
        callbacks = ChatsListCallbacks(
            onOpen = onOpen,
            onTogglePinned = vm::togglePinned,
            onToggleArchived = vm::toggleArchived,
            onToggleMuted = vm::toggleMuted,
            onDelete = { id -> pendingDelete = id },
            onOpenAssistant = onOpenAssistant,
            onOpenCommunities = onOpenCommunities,
            onRetry = vm::loadConversations,
        ),
        modifier = modifier,
    )

    // Copying to a local val lets the null check smart-cast and fixes the id that the confirm
    // lambda captures.
    val toDelete = pendingDelete
    if (toDelete != null) {
        ConfirmDialog(
            title = Strings.delete_chat,
            text = Strings.delete_chat_confirm,
            confirmLabel = Strings.delete,
            onConfirm = { vm.deleteConversation(toDelete) },
            onDismiss = { pendingDelete = null },
        )
    }
}

/**
 * A non-null `group` marks a private group chat. The group callbacks, when given, take precedence
 * over the direct file handling built below.
 */
@Composable
fun ChatDetailRoute(
    vm: ChatDetailViewModel,
    onBack: (() -> Unit)?,
    onOpenInfo: () -> Unit,
    enterSends: Boolean,
    modifier: Modifier = Modifier,
    group: PrivateGroupProfile? = null,
    files: Map<MessageId, String> = emptyMap(),
    groupPhoto: ByteArray? = null,
    onGroupReact: ((MessageId) -> Unit)? = null,
    onGroupPick: ((Boolean) -> Unit)? = null,
    onGroupFile: ((MessageId) -> Unit)? = null,
    onGroupLeave: (() -> Unit)? = null,
    groupJumpTarget: MessageId? = null,
    onGroupJump: ((MessageId) -> Unit)? = null,
    onDeleteChat: (() -> Unit)? = null,
) {
    val convState = vm.conversation.collectAsState()
    val localDirectClient = LocalDirectFiles.current
    val convForFiles = convState.value
    // Direct file sharing is only offered for one-to-one chats outside private groups
    val directClient = if (
        group == null && onGroupPick == null &&
        convForFiles?.type == ConversationType.ONE_TO_ONE
    ) {
        localDirectClient
    } else {
        null
    }
    val groupFiles = LocalGroupFiles.current
    val mediaScope = rememberCoroutineScope()
    val conversation = convState.value
    // Keyed by conversation id, so switching chats starts from an empty file map instead of
    // showing the previous chat's files.
    val directFilesState = remember(conversation?.conversationId) { mutableStateOf<Map<MessageId, String>>(emptyMap()) }
    // Shared by pick and open, so only one of them can start while a direct transfer runs.
    var directMediaBusyState by remember { mutableStateOf(false) }
    val directConversationId = conversation?.conversationId
    when {
        // The effect restarts, cancelling the previous collection, when the client or conversation
        // id changes. It stays suspended in collect for as long as it is active. A failed files()
        // call leaves the last loaded map in place.
        directClient != null && directConversationId != null -> LaunchedEffect(directClient, directConversationId) {
            // Loads the file list once, then again whenever the client reports a change
            suspend fun load() {
                directClient.files(directConversationId)
                    .onSuccess { directFilesState.value = it }
            }
            load()
            directClient.changes.collect { load() }
        }
    }
    // The group pick wins. Otherwise a direct picker is built only when there is a direct client,
    // a conversation id and a platform file helper. For example, a group chat without onGroupPick
    // gets null here, and no attach action is wired.
    val pickAttachment = onGroupPick
        ?: if (directClient != null && directConversationId != null && groupFiles != null) {
            { images: Boolean ->
                if (!directMediaBusyState) {
                    groupFiles.choose(images) { picked ->
                        // A failed pick only shows a notice; busy is set for a picked file alone.
                        picked.onFailure { vm.showNotice(Strings.attachment_send_failed) }.onSuccess { file ->
                            directMediaBusyState = true
                            // The upload runs in the composition's scope, so it is cancelled when
                            // this route leaves composition. The finally block still runs then, so
                            // the bytes are wiped and busy is cleared.
                            mediaScope.launch {
                                try {
                                    directClient.attach(directConversationId, file)
                                        .onFailure { vm.showNotice(Strings.attachment_send_failed) }
                                } finally {
                                    // Wipe the picked file's bytes once the upload is done
                                    file.bytes.fill(0)
                                    directMediaBusyState = false
                                }
                            }
                        }
                    }
                }
            }
        } else {
            null
        }

    // Unlike pick, opening needs no conversation id, because the attachment is fetched by message
    // id alone. Busy is set before the launch, so a second tap is ignored right away.
    val openAttachment = onGroupFile
        ?: if (directClient != null && groupFiles != null) {
            { message: MessageId ->
                if (!directMediaBusyState) {
                    directMediaBusyState = true
                    mediaScope.launch {
                        try {
                            // A failed platform save shows the same notice as a failed fetch.
                            directClient.attachment(message)
                                .onSuccess { groupFiles.save(it) { saved -> saved.onFailure { vm.showNotice(Strings.attachment_open_failed) } } }
                                .onFailure { vm.showNotice(Strings.attachment_open_failed) }
                        } finally {
                            directMediaBusyState = false
                        }
                    }
                }
            }
        } else {
            null
        }
    // For direct chats the loaded map fully replaces the `files` parameter rather than merging
    // with it.
    val conversationFiles = when {
        directClient != null -> directFilesState.value
        else -> files
    }
    val messages by vm.messages.collectAsState()
    val contacts by vm.contacts.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    val draft by vm.draft.collectAsState()
    val sending by vm.isSending.collectAsState()
    val replyTarget by vm.replyTarget.collectAsState()
    val actionNotice by vm.notice.collectAsState()

    val nameMap = remember(contacts) { ChatPresentation.contactNames(contacts) }
    // Recomputed only when messages, conversation or names change. vm.deviceId and vm.ownDevices
    // are read inside but are not keys.
    val presentedMessages = remember(messages, conversation, nameMap) {
        ChatPresentation.toMessages(messages, conversation, nameMap, vm.deviceId, vm.ownDevices)
    }
    // Each message's `attachmentName` is replaced with this map's entry for its id. Messages without
    // an entry get null, even if they had a value before.
    val uiMessages = presentedMessages.map { ui -> ui.copy(attachmentName = conversationFiles[ui.id]) }
    // Group events become SYSTEM messages so they can be interleaved with chat messages. Without a
    // group this yields an empty list.
    val renderedMessages = (
        if (group != null) {
            group.events.map { ev ->
                val who = chatDetailPerson(group, nameMap, ev.actor)
                // Affected users are joined with ", ", so two subjects render as "A, B".
                val subjects = ev.subjects.joinToString(", ") {
                    chatDetailPerson(group, nameMap, it)
                }
                // Each GroupWords.text call passes a lookup key and the English text to fall back
                // on. Any kind not listed gets the generic membership text.
                val text = when (ev.kind) {
                    GroupEventKind.CREATED -> "$who ${GroupWords.text("created_event", "created the group")}"
                    GroupEventKind.MEMBER_ADDED -> "$who ${GroupWords.text("added_event", "added")} $subjects"
                    GroupEventKind.MEMBER_REMOVED -> "$who ${GroupWords.text("removed_event", "removed")} $subjects"
                    GroupEventKind.LEFT -> "$who ${GroupWords.text("left_event", "left the group")}"
                    GroupEventKind.RENAMED ->
                        "${GroupWords.text("renamed_event", "Group name changed to")} “${ev.title ?: group.name}”"
                    GroupEventKind.PHOTO_CHANGED -> GroupWords.text("photo_event", "Group photo updated")
                    GroupEventKind.ROLES_CHANGED -> "$who ${GroupWords.text("roles_event", "updated administrators:")} $subjects"
                    else -> GroupWords.text("members_event", "Group membership updated")
                }
                // The event's epoch-millisecond time fills both timestamp fields, so it sorts
                // alongside real messages by sentAt.
                val at = Instant.fromEpochMilliseconds(ev.at)
                MessageUi(
                    MessageId(ev.id),
                    text,
                    MessageType.SYSTEM,
                    false,
                    null,
                    at,
                    at,
                    MessageStatus.SENT,
                    null,
                    emptyList(),
                    false,
                    false,
                    null,
                )
            }
        } else {
            null
        }
    ).orEmpty()
    // sortedBy is stable, so when a message and an event share the same sentAt, the message stays
    // first because uiMessages comes first in the list.
    val detailMessages = (uiMessages + renderedMessages).sortedBy { it.sentAt }

    // The title falls back to Strings.loading until the conversation arrives. For private groups,
    // sending also requires the viewer to have joined.
    val state = ChatDetailState(
        title = conversation?.let { ChatPresentation.title(it, nameMap) } ?: Strings.loading,
        isGroup = conversation?.type == ConversationType.GROUP,
        memberCount = conversation?.participants?.count() ?: 0,
        disappearingSeconds = conversation?.settings?.disappearingTimerSeconds,
        messages = detailMessages,
        isLoading = loading,
        error = error,
        draft = draft,
        canSend = vm.canSend && (group == null || group.joined),
        isSending = sending,
        replyTarget = presentedMessages.firstOrNull { it.id == replyTarget },
        notice = actionNotice,
        canBlock = ChatPresentation.counterpartContact(conversation, contacts) != null,
        conversationId = conversation?.conversationId,
        unreadCount = conversation?.unreadCount ?: 0,
        viewerIsAdmin = vm.deviceId?.let { id ->
            conversation?.participants?.any { it.role == ParticipantRole.ADMIN && it.deviceIds.contains(id) }
        } ?: false,
        blocked = ChatPresentation.counterpartContact(conversation, contacts)?.blocked ?: false,
        peerUserId = ChatPresentation.counterpartContact(conversation, contacts)?.contactUserId,
        groupPhoto = groupPhoto,
        jumpTarget = groupJumpTarget,
    )

    ChatDetailContent(
        state = state,
        callbacks = ChatDetailCallbacks(
            onBack = onBack,
            onOpenInfo = onOpenInfo,
            onDraftChange = vm::onDraftChange,
            onSend = vm::sendMessage,
            onReply = vm::startReply,
            onCancelReply = vm::cancelReply,
            onDeleteForMe = vm::deleteForMe,
            onDeleteForEveryone = vm::deleteForEveryone,
            onUnavailable = vm::showNotice,
            onDismissNotice = vm::clearNotice,
            onRetry = vm::loadMessages,
            onRemoveForEveryone = if (group != null && group.canManage) vm::deleteForEveryone else null,
            onBlock = vm::blockCounterpart,
            onUnblock = vm::unblockCounterpart,
            onSendQuietly = if (conversation?.type == ConversationType.GROUP) null else vm::sendQuietly,
            onReact = onGroupReact,
            onPickAttachment = onGroupPick ?: pickAttachment,
            onOpenAttachment = onGroupFile ?: openAttachment,
            onLeaveGroup = onGroupLeave,
            onJumpTo = onGroupJump,
            onDeleteChat = if (conversation?.type == ConversationType.GROUP) null else onDeleteChat,
        ),
        enterSends = enterSends,
        modifier = modifier,
    )
}

/**
 * Names are resolved in order: the viewer gets Strings.you, then a contact name, then the member's
 * own name in the group profile, then a generic label. A member whose name is null falls through
 * to the generic label.
 */
private fun chatDetailPerson(
    profile: PrivateGroupProfile,
    nameMap: Map<UserId, String>,
    user: UserId,
): String {
    if (user == profile.viewer) return Strings.you
    val inGroup = nameMap[user]
    if (inGroup != null) return inGroup
    profile.members.firstOrNull { it.user == user }?.name?.let { return it }
    return GroupWords.text("member", "Group member")
}

/**
 * Shows a loading state until the conversation is available, then builds info state from it.
 * Notices are kept in local state here rather than in the view model.
 */
@Composable
fun ChatInfoRoute(
    vm: ChatDetailViewModel,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val conversation by vm.conversation.collectAsState()
    val contacts by vm.contacts.collectAsState()
    var notice by remember { mutableStateOf<String?>(null) }
    val conv = conversation
    if (conv == null) {
        LoadingState(modifier)
        return
    }
    // Not remembered, so the name map is rebuilt on every recomposition of this route.
    val nameMap = ChatPresentation.contactNames(contacts)
    val state = GroupInfoState(
        title = ChatPresentation.title(conv, nameMap),
        isGroup = conv.type == ConversationType.GROUP,
        members = ChatPresentation.members(conv, nameMap),
        disappearingSeconds = conv.settings.disappearingTimerSeconds,
        muted = ChatPresentation.isMuted(conv, Clock.System.now()),
    )
    GroupInfoContent(
        state = state,
        onBack = onBack,
        onUnavailable = { n -> notice = n },
        notice = notice,
        modifier = modifier,
    )
}
