/*
 * Declares the operations on a private group: creating, renaming, reacting, catching up, changing
 * members and admins, marking read, leaving, and handling photos and attachments. Each one
 * suspends and returns its outcome wrapped in a Result. changes is a separate Flow of Long values
 * that callers collect alongside these calls.
 */
package com.daldato.shared.domain

import kotlinx.coroutines.flow.Flow

interface PrivateGroupClient {
    val changes: Flow<Long>
    /**
     * photo defaults to null, so a group can be created without one.
     */
    suspend fun create(name: String, members: Set<UserId>, photo: GroupPickedFile? = null): Result<GroupCreationOutcome>
    suspend fun profile(id: ConversationId): Result<PrivateGroupProfile>
    suspend fun rename(id: ConversationId, name: String): Result<Unit>
    suspend fun react(id: ConversationId, message: MessageId, emoji: String): Result<Unit>
    suspend fun catchUp(id: ConversationId): Result<ModelAnswer>
    suspend fun add(id: ConversationId, members: Set<UserId>): Result<Unit>
    suspend fun remove(id: ConversationId, user: UserId): Result<Unit>
    suspend fun admin(id: ConversationId, user: UserId, enabled: Boolean): Result<Unit>
    suspend fun markRead(id: ConversationId): Result<Unit>
    suspend fun leave(id: ConversationId): Result<Unit>
    suspend fun photo(id: ConversationId, file: GroupPickedFile): Result<Unit>
    /**
     * A successful result may still hold null instead of bytes.
     */
    suspend fun photoBytes(id: ConversationId): Result<ByteArray?>
    suspend fun files(id: ConversationId): Result<Map<MessageId, String>>
    suspend fun people(): Result<List<GroupPerson>>
    suspend fun attachment(message: MessageId): Result<GroupPickedFile?>
    suspend fun attach(id: ConversationId, file: GroupPickedFile): Result<Unit>
}
