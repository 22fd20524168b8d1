@file:JvmName("ViewModelFactoryKt")

package com.daldato.ui.di

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.ui.viewmodel.ChatDetailViewModel
import com.daldato.ui.viewmodel.SecureMessageSender

import kotlinx.coroutines.CoroutineScope

/**
 * This builds a ChatDetailViewModel for a specific conversation, which ViewModelProvider.Factory's
 * create signature cannot pass.
 */
fun createChatDetailViewModel(
    repositories: RepositoriesImpl,
    conversationId: ConversationId,
    currentDeviceId: DeviceId?,
    scope: CoroutineScope,
    secureSender: SecureMessageSender? = null
) = ChatDetailViewModel(repositories, conversationId, currentDeviceId, scope, secureSender)
