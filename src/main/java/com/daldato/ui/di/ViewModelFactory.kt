/*
 * Creates the chat, chat-detail and contacts ViewModels for ViewModelProvider, handing each the
 * repositories, scope, device id and optional secure sender fixed at construction. Chat detail for
 * a specific conversation goes through createChatDetailViewModel instead.
 */
package com.daldato.ui.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.ui.viewmodel.ChatDetailViewModel
import com.daldato.ui.viewmodel.ChatsViewModel
import com.daldato.ui.viewmodel.ContactsViewModel
import com.daldato.ui.viewmodel.SecureMessageSender
import kotlinx.coroutines.CoroutineScope

class ViewModelFactory(
    private val repositories: RepositoriesImpl,
    private val currentDeviceId: DeviceId?,
    private val scope: CoroutineScope,
    private val secureSender: SecureMessageSender? = null
) : ViewModelProvider.Factory {
    /**
     * The cast holds because each branch builds exactly the class it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when (modelClass) {
            ChatsViewModel::class.java -> ChatsViewModel(repositories, scope, currentDeviceId, secureSender)
            // This branch passes a fixed conversation id. Callers needing a particular
            // conversation use createChatDetailViewModel.
            ChatDetailViewModel::class.java ->
                ChatDetailViewModel(
                    repositories,
                    ConversationId(""),
                    currentDeviceId,
                    scope,
                    secureSender
                )

            // Contacts takes no device id. Any other class falls to the IllegalArgumentException.
            ContactsViewModel::class.java -> ContactsViewModel(repositories, scope, secureSender)
            else -> throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
        } as T
}

/**
 * Constructs directly rather than through ViewModelProvider, so the instance is not cached in a
 * ViewModelStore.
 */
fun createChatDetailViewModel(
    repositories: RepositoriesImpl,
    conversationId: ConversationId,
    currentDeviceId: DeviceId?,
    scope: CoroutineScope,
    secureSender: SecureMessageSender? = null
) = ChatDetailViewModel(repositories, conversationId, currentDeviceId, scope, secureSender)
