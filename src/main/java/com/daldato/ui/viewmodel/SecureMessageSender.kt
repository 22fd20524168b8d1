/*
 * Declares the contract for a message-sending backend, where only sendText must be implemented and
 * every other member has a default. Quiet sending, deletion, deletion state and blocking default
 * to Result.failure with UnsupportedOperationException, so callers must check the Result instead
 * of catching exceptions. By default, projection and visibility return their input unchanged,
 * changes never emits and ownDevices is empty.
 */
package com.daldato.ui.viewmodel

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Sends messages and exposes message state operations.
 * Optional operations default to reporting the feature as unavailable.
 */
interface SecureMessageSender {
    suspend fun sendText(
        conversationId: ConversationId,
        text: String,
        replyTo: MessageId?,
    ): Result<Message>

    suspend fun sendQuietText(
        conversationId: ConversationId,
        text: String,
        replyTo: MessageId?,
    ): Result<Message> = Result.failure(UnsupportedOperationException("Authenticated quiet sending unavailable"))

    /**
     * The default wraps the same message in success, so the call never fails unless an
     * implementation overrides it.
     */
    suspend fun project(message: Message): Result<Message> = Result.success(message)
    suspend fun visible(messages: List<Message>): List<Message> = messages
    /**
     * emptyFlow completes at once without emitting, so collectors get no change notifications.
     */
    val changes: Flow<Long> get() = emptyFlow()

    suspend fun deleteMessage(
        id: MessageId,
        scope: DeleteScope,
    ): Result<Unit> = Result.failure(UnsupportedOperationException("Canonical deletion service unavailable"))

    suspend fun deletionDeliveries(id: MessageId): Result<List<DeletionDelivery>> =
        Result.failure(UnsupportedOperationException("Deletion state unavailable"))

    fun ownDevices(): Set<DeviceId> = emptySet()

    suspend fun setBlocked(user: UserId, blocked: Boolean): Result<Unit> =
        Result.failure(UnsupportedOperationException("Canonical privacy service unavailable"))
}
