package com.daldato.shared.domain

import kotlinx.coroutines.flow.Flow

/** File attachments inside conversations. */
interface DirectFileClient {
    /** Change notifications, so the view can re-query [files]. */
    val changes: Flow<Long>

    /** Which of this conversation's messages carry a file, mapped to a display label. The bytes are
     *  fetched one at a time via [attachment]. */
    suspend fun files(conversation: ConversationId): Result<Map<MessageId, String>>

    /** Attach [file] as a message in [conversation]. */
    suspend fun attach(conversation: ConversationId, file: GroupPickedFile): Result<Unit>

    /** The file carried by [message]. */
    suspend fun attachment(message: MessageId): Result<GroupPickedFile>
}
