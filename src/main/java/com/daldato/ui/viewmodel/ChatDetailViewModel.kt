/*
 * Holds the UI state of one conversation as state flows and refreshes them from the repositories
 * and the optional secure sender. Each action launches a coroutine on the supplied scope and
 * writes its result or a localized error or notice. Startup restores the session draft, subscribes
 * to the sender's changes, and loads the conversation, messages and contacts. Sends and deletions
 * reload messages on success, and block changes reload contacts. Ids from a successful
 * delete-for-everyone are remembered, so every later message load turns their delivery states into
 * a notice.
 */
package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** State of one conversation: messages, draft, replies, deletion and blocking. */
class ChatDetailViewModel(
    private val repositories: RepositoriesImpl,
    private val conversationId: ConversationId,
    private val currentDeviceId: DeviceId?,
    private val scope: CoroutineScope,
    private val secureSender: SecureMessageSender? = null,
) : ViewModel() {

    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    /**
     * Ids of the messages from the last successful delete-for-everyone. Each loadMessages reads
     * their deliveries. A new deletion and clearNotice both empty it.
     */
    private val trackedDeletionIds = MutableStateFlow(setOf<MessageId>())
    val messages: StateFlow<List<Message>> = _messages.asStateFlow()

    private val _conversation = MutableStateFlow<Conversation?>(null)
    val conversation: StateFlow<Conversation?> = _conversation.asStateFlow()

    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _draft = MutableStateFlow("")
    val draft: StateFlow<String> = _draft.asStateFlow()

    private val _replyTarget = MutableStateFlow<MessageId?>(null)
    val replyTarget: StateFlow<MessageId?> = _replyTarget.asStateFlow()

    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    val deviceId: DeviceId?
        get() = currentDeviceId
    val canSend: Boolean
        get() = secureSender != null
    /**
     * Union of the sender's own devices and the current device; empty when both are absent.
     */
    val ownDevices: Set<DeviceId>
        get() = secureSender?.ownDevices().orEmpty() + listOfNotNull(currentDeviceId)

    init {
        // Brings back any text kept in SessionDraftMemory for this conversation before the UI
        // reads the draft.
        SessionDraftMemory.get(conversationId)?.let { _draft.value = it }
        secureSender?.let { sender ->
            scope.launch { sender.changes.collect { loadMessages(); loadConversation(); loadContacts() } }
        }
        // The three loads run as separate coroutines, so they can finish in any order.
        loadConversation(); loadMessages(); loadContacts()
    }

    fun loadConversation() {
        scope.launch {
            val result = repoCall { repositories.getById(conversationId) }
            when {
                result.isSuccess -> _conversation.value = result.getOrThrow()
                // On failure the previous conversation value stays and only the error is set.
                result.exceptionOrNull() != null -> _error.value = Strings.err_load_conversation
            }
        }
    }

    fun loadMessages() {
        scope.launch {
            _isLoading.value = true
            _error.value = null
            // Only the first page of 50 visible messages is fetched.
            val result = repoCall { repositories.getVisibleByConversation(conversationId, limit = 50, offset = 0) }
            when {
                result.isSuccess -> {
                    val visible = result.getOrThrow().let { secureSender?.visible(it) ?: it }
                    // Drops messages deleted for me and reverses the repository order. Each
                    // message is replaced by the sender's projection, and the original is kept
                    // when there is no sender or the projection fails.
                    _messages.value = visible
                        .filterNot { it.deletedScope == DeleteScope.FOR_ME }
                        .reversed()
                        .map { secureSender?.project(it)?.getOrNull() ?: it }
                    val tracked = trackedDeletionIds.value
                    val deliveries = tracked.flatMap { secureSender?.deletionDeliveries(it)?.getOrNull().orEmpty() }
                    // Rejection outranks everything. For example, [APPLIED, REJECTED] gives
                    // deletion_rejected, any other non-APPLIED state gives pending, and all
                    // APPLIED gives acknowledged. With no deliveries the notice is left as it was.
                    if (deliveries.isNotEmpty()) _notice.value = when {
                        deliveries.any { it == DeletionDelivery.REJECTED } -> Strings.deletion_rejected
                        deliveries.any { it != DeletionDelivery.APPLIED } -> Strings.deletion_pending
                        else -> Strings.deletion_acknowledged
                    }
                    _isLoading.value = false
                }
                // isLoading is reset on both paths so the spinner cannot stay on.
                result.exceptionOrNull() != null -> { _error.value = Strings.err_load_messages; _isLoading.value = false }
            }
        }
    }

    private fun loadContacts() {
        scope.launch {
            // Failures are ignored, so the earlier contact list stays.
            repoCall { repositories.getAllContacts() }.onSuccess { _contacts.value = it }
        }
    }

    /**
     * Every edit is mirrored to SessionDraftMemory, so the draft survives recreating the view
     * model.
     */
    fun onDraftChange(text: String) { _draft.value = text; SessionDraftMemory.put(conversationId, text) }
    fun saveDraft() { SessionDraftMemory.put(conversationId, _draft.value) }

    fun sendMessage() { sendMessageInternal(false) }
    fun sendQuietly() { sendMessageInternal(true) }

    private fun sendMessageInternal(quiet: Boolean) {
        // The draft and reply target are read before launching, so the text sent is the text
        // present at call time.
        val content = _draft.value
        if (content.isBlank()) return
        val sender = secureSender
        if (sender == null) { _notice.value = Strings.secure_sending_unavailable; return }
        val replyTo = _replyTarget.value
        scope.launch {
            _isSending.value = true
            _error.value = null
            val result = if (quiet) sender.sendQuietText(conversationId, content, replyTo) else sender.sendText(conversationId, content, replyTo)
            when {
                // compareAndSet clears the draft and reply target only if they still hold the sent
                // values. Text typed while sending is kept. loadMessages starts its own coroutine
                // and is not awaited.
                result.isSuccess -> { loadMessages(); if (_draft.compareAndSet(content, "")) SessionDraftMemory.put(conversationId, ""); _replyTarget.compareAndSet(replyTo, null) }
                result.exceptionOrNull() != null -> _error.value = Strings.err_send_message
            }
            _isSending.value = false
        }
    }

    fun startReply(id: MessageId) { _replyTarget.value = id }
    fun cancelReply() { _replyTarget.value = null }

    fun deleteForMe(id: MessageId) { deleteMessages(listOf(id), DeleteScope.FOR_ME) }
    fun deleteForEveryone(ids: List<MessageId>) { deleteMessages(ids, DeleteScope.FOR_EVERYONE) }

    private fun deleteMessages(ids: List<MessageId>, scopeValue: DeleteScope) {
        scope.launch {
            // Stale tracking is dropped first, so deliveries from an earlier deletion cannot set
            // the notice.
            trackedDeletionIds.value = emptySet()
            val sender = this@ChatDetailViewModel.secureSender
            if (sender == null) { _error.value = Strings.err_delete_message; return@launch }
            val tracked = mutableSetOf<MessageId>()
            var failed = false
            // Duplicates are removed, and the loop stops at the first failure. Earlier deletions
            // stay done, and later ids are never tried.
            for (messageId in ids.distinct()) {
                val deleted = repoCall { sender.deleteMessage(messageId, scopeValue) }
                when {
                    deleted.isSuccess -> tracked.add(messageId)
                    else -> { failed = true; break }
                }
            }
            // Only a delete-for-everyone with at least one success starts tracking. A
            // delete-for-me never raises a pending notice.
            if (failed) _notice.value = Strings.err_delete_message
            else if (scopeValue == DeleteScope.FOR_EVERYONE && tracked.isNotEmpty()) {
                trackedDeletionIds.value = tracked
                _notice.value = Strings.deletion_pending
            }
            // Runs on every outcome, which also evaluates the new tracked ids at once.
            loadMessages()
        }
    }

    fun blockCounterpart() = setCounterpartBlocked(true)
    fun unblockCounterpart() = setCounterpartBlocked(false)

    private fun setCounterpartBlocked(blocked: Boolean) {
        // Needs both the conversation and the contacts to be loaded, or no counterpart is found.
        val contact = ChatPresentation.counterpartContact(_conversation.value, _contacts.value)
        if (contact == null) { _notice.value = Strings.block_unavailable_no_contact; return }
        scope.launch {
            val result = repoCall {
                // A missing contactUserId throws IllegalStateException through error(). A missing
                // sender becomes a failure result instead.
                secureSender?.setBlocked(contact.contactUserId ?: error("Required value was null."), blocked)
                    ?: Result.failure(IllegalStateException("Canonical privacy service unavailable"))
            }
            when {
                // Blocking shows a notice, and unblocking clears any notice.
                result.isSuccess -> { loadContacts(); _notice.value = if (blocked) Strings.contact_blocked else null }
                result.exceptionOrNull() != null -> _error.value = Strings.err_block_contact
            }
        }
    }

    fun showNotice(text: String) { _notice.value = text }
    fun clearNotice() {
        // Dropping the tracked ids stops later reloads from showing the deletion notice again.
        trackedDeletionIds.value = emptySet(); _notice.value = null
    }
    fun clearError() { _error.value = null }
}
