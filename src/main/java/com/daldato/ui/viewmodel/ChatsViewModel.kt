/*
 * Keeps the chat list screen's state in read-only flows: conversations, each conversation's last
 * message, contacts, a loading flag and an error string. Every load runs in the injected scope. It
 * fetches contacts first, then conversations, then each conversation's last message one at a time.
 * Pin, archive, mute, create and delete write through the repositories and, on success, trigger a
 * full reload instead of patching the list in memory. When a secure sender is given, each emission
 * of its changes flow also reloads, and it supplies the displayed form of last messages.
 */
package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 对话列表 ViewModel。
 *
 * 加载并管理所有对话列表。
 */
class ChatsViewModel(
    private val repositories: RepositoriesImpl,
    private val scope: CoroutineScope,
    /** 本机设备 ID，可为空。 */
    val currentDeviceId: DeviceId? = null,
    private val secureSender: SecureMessageSender? = null,
) : ViewModel() {

    /**
     * 本机自身的设备 ID 集合：secureSender 提供的设备，再加上 [currentDeviceId]（若有）。
     */
    val ownDevices: Set<DeviceId> get() =
        ((secureSender?.ownDevices() ?: emptySet()) + listOfNotNull(currentDeviceId))

    /**
     * 对话列表。
     */
    private val _conversations = MutableStateFlow<List<Conversation>>(emptyList())
    val conversations = _conversations.asStateFlow()

    /**
     * 与每个对话关联的 lastMessage（ConversationId → Message）。
     */
    private val _lastMessages = MutableStateFlow<Map<ConversationId, Message>>(emptyMap())
    /**
     * Keyed by conversationId. A conversation with no lastMessageId, or whose lookup yields no
     * message, has no entry.
     */
    val lastMessages = _lastMessages.asStateFlow()

    /**
     * 通讯录联系人，不是对话列表。
     */
    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts = _contacts.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    init {
        // secureSender 的 changes 每次发出时重新加载对话列表
        secureSender?.let { sender ->
            scope.launch { sender.changes.collect { loadConversations() } }
        }
        // Runs the first load even if the changes flow never emits.
        loadConversations()
    }

    /**
     * 加载对话列表，并查询每个对话关联的最后一条消息。
     */
    fun loadConversations() {
        scope.launch {
            _isLoading.value = true
            // Clears an earlier error at the start of each load.
            _error.value = null

            // 先加载通讯录
            repoCall { repositories.getAllContacts() }.onSuccess { _contacts.value = it }

            // A contacts failure above is ignored and keeps the old contacts. Only a failure here
            // sets the error.
            repoCall { repositories.getAll() }
                .onSuccess { conversations ->
                    _conversations.value = conversations
                    // 逐个查询每个对话的最后一条消息
                    val lastMsgMap = HashMap<ConversationId, Message>()
                    for (conv in conversations) {
                        conv.lastMessageId?.let { msgId ->
                            repoCall { repositories.getById(msgId) }
                                .getOrNull()
                                ?.let { message ->
                                    // 优先使用 secureSender 投影后的消息，失败时用原消息
                                    val displayed = secureSender?.project(message)?.getOrNull() ?: message
                                    // Keeps the raw message when secureSender is null or its
                                    // projection fails.
                                    lastMsgMap[conv.conversationId] = displayed
                                }
                        }
                    }
                    // Published once after the loop, so observers never see a partly filled map.
                    _lastMessages.value = lastMsgMap
                }
                .onFailure {
                    // The previous conversations and last messages stay in place.
                    _error.value = Strings.err_load_conversations
                }

            // Cleared on both outcomes, after all last-message lookups have finished.
            _isLoading.value = false
        }
    }

    /**
     * The list changes only through the reload that runs on success, so toggles show no change
     * until the write is stored.
     */
    private fun updateConversation(updated: Conversation) {
        scope.launch {
            repoCall { repositories.update(updated) }
                .onSuccess { loadConversations() }
                .onFailure { _error.value = Strings.err_update_conversation }
        }
    }

    /** 按 id 在当前列表中查找对应 Conversation。 */
    private fun find(id: ConversationId): Conversation? =
        _conversations.value.firstOrNull { it.conversationId == id }

    /**
     * 置顶切换：翻转 [Conversation.pinned] 并持久化。
     */
    fun togglePinned(id: ConversationId) {
        // Reads the in-memory list, so an id that is not loaded makes the toggle do nothing.
        val conv = find(id) ?: return
        val pinned = !conv.pinned
        updateConversation(conv.copy(pinned = pinned))
    }

    /**
     * 归档切换：翻转 [Conversation.archived] 并持久化。
     */
    fun toggleArchived(id: ConversationId) {
        val conv = find(id) ?: return
        val archived = !conv.archived
        updateConversation(conv.copy(archived = archived))
    }

    fun toggleMuted(id: ConversationId) {
        val conv = find(id) ?: return
        // Flips notificationsEnabled, so true becomes false, and stores it through a copied
        // settings object.
        val nextMuted = !conv.settings.notificationsEnabled
        updateConversation(
            conv.copy(settings = conv.settings.copy(notificationsEnabled = nextMuted)),
        )
    }

    /**
     * The new conversation appears only after the reload that runs on success.
     */
    fun createConversation(conversation: Conversation) {
        scope.launch {
            repoCall { repositories.insert(conversation) }
                .onSuccess { loadConversations() }
                .onFailure { _error.value = Strings.err_create_conversation }
        }
    }

    /**
     * On success, the reload removes both the conversation and its last-message entry.
     */
    fun deleteConversation(conversationId: ConversationId) {
        scope.launch {
            repoCall { repositories.delete(conversationId) }
                .onSuccess { loadConversations() }
                .onFailure { _error.value = Strings.err_delete_conversation }
        }
    }

    /**
     * Resets the error only and does not retry the failed action.
     */
    fun clearError() {
        _error.value = null
    }
}
