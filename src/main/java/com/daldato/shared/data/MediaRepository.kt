package com.daldato.shared.data

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MediaId
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.MessageId

/**
 * Persistence boundary for [MediaRef] objects.
 *
 * Methods are suspend functions; failures are reported through [Result].
 */
interface MediaRepository {
    suspend fun insert(media: MediaRef): Result<MediaRef>
    /**
     * Success with null means no media has that id.
     */
    suspend fun getById(id: MediaId): Result<MediaRef?>
    /**
     * A message can carry several media refs, hence a list.
     */
    suspend fun getByMessage(messageId: MessageId): Result<List<MediaRef>>
    suspend fun getByConversation(conversationId: ConversationId): Result<List<MediaRef>>
    suspend fun update(media: MediaRef): Result<MediaRef>
    suspend fun delete(id: MediaId): Result<Unit>
}
