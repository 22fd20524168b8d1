package com.daldato.shared.data

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus

/**
 * Persistence boundary for [Message] objects.
 *
 * Methods are suspend functions; failures are reported through [Result].
 */
interface MessageRepository {
    suspend fun insert(message: Message): Result<Message>
    /**
     * Success with null means no message has that id.
     */
    suspend fun getById(id: MessageId): Result<Message?>
    /**
     * Paged read: limit caps the page size and offset skips earlier rows.
     */
    suspend fun getByConversation(
        conversationId: ConversationId,
        limit: Int,
        offset: Int,
    ): Result<List<Message>>
    /**
     * Search is limited to one conversation.
     */
    suspend fun search(conversationId: ConversationId, query: String): Result<List<Message>>
    suspend fun update(message: Message): Result<Message>
    /**
     * The scope decides how far the deletion reaches.
     */
    suspend fun delete(id: MessageId, scope: DeleteScope): Result<Unit>

    /** Updates only the status of a message. */
    suspend fun updateStatus(id: MessageId, status: MessageStatus): Result<Unit>

    /**
     * Updates reactions without rewriting the full message record.
     */
    suspend fun updateReactions(id: MessageId, reactions: Map<String, List<DeviceId>>): Result<Unit>

    /** Returns messages that have not been synced yet. */
    suspend fun getUnsynced(): Result<List<Message>>

    /** Marks multiple messages as synced. */
    suspend fun markSynced(ids: List<MessageId>): Result<Unit>
}
