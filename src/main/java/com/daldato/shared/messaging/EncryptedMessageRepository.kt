/*
 * Keeps chat messages in the SQL database as encrypted envelope bytes only: cached plaintext is
 * refused on the way in and on the way back out. Each public method wraps its work in runCatching,
 * so a failed check or query comes back as a failed Result rather than a thrown exception. Insert
 * and update both write through write, and every read maps rows through message. Enums are stored
 * by ordinal, so reordering an enum's entries changes what stored rows mean. Reactions and
 * metadata lists are stored as JSON text.
 */
package com.daldato.shared.messaging

import com.daldato.shared.data.MessageRepository
import com.daldato.shared.data.db.Messages
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import kotlinx.datetime.Instant
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class EncryptedMessageRepository(private val database: SaatvaDatabase) : MessageRepository {
    /**
     * Evaluated on every access, so each call reads the query object from the database afresh.
     */
    private val queries: SaatvaDatabaseQueries get() = database.saatvaDatabaseQueries

    override suspend fun getByConversation(conversationId: ConversationId, limit: Int, offset: Int): Result<List<Message>> =
        runCatching {
            // A limit outside 1 to 1000 or a negative offset fails the Result with
            // IllegalArgumentException before any query runs.
            require(limit in 1..1000 && offset >= 0)
            // The conversation's rows are all loaded and then paged in memory, in the order the
            // query returns them. For example, offset 20 with limit 10 yields the 21st to 30th
            // rows.
            queries.selectMessagesByConversation(conversationId.value).executeAsList()
                .drop(offset)
                .take(limit)
                .map(::message)
        }

    override suspend fun getById(id: MessageId): Result<Message?> = runCatching {
        queries.selectMessageById(id.value).executeAsOneOrNull()?.let(::message)
    }

    override suspend fun insert(message: Message): Result<Message> = runCatching {
        // A message that still carries decrypted content is rejected, so plaintext never reaches
        // the table.
        require(message.plaintextCache == null)
        val envelope = EncryptedEnvelope.decode(message.envelope)
        // The envelope bytes must parse, and their id and sender must match the record's fields,
        // so a row cannot pair one message's metadata with another message's envelope.
        require(envelope.id == message.messageId.value && envelope.sender == message.senderDeviceId)
        database.transaction {
            // The existence check and the write run in one transaction, so they commit together.
            val existing = queries.selectMessageById(message.messageId.value).executeAsOneOrNull()
            if (existing != null) {
                // Idempotent replay is allowed only for the exact same envelope bytes.
                if (!existing.envelope.contentEquals(message.envelope)) throw IllegalArgumentException("Message identifier conflict")
            } else {
                write(message)
            }
        }
        // On an accepted replay the caller's message is returned, not the stored row.
        message
    }

    override suspend fun update(message: Message): Result<Message> = runCatching {
        require(message.plaintextCache == null)
        database.transaction {
            val existing = queries.selectMessageById(message.messageId.value).executeAsOneOrNull()
                ?: throw IllegalArgumentException("Unknown message")
            // An update may change status, reactions and other fields, but never the envelope
            // bytes or the conversation.
            require(existing.envelope.contentEquals(message.envelope) && existing.conversation_id == message.conversationId.value)
            write(message)
        }
        message
    }

    override suspend fun delete(id: MessageId, scope: DeleteScope): Result<Unit> = runCatching {
        when (scope) {
            DeleteScope.FOR_ME -> queries.deleteMessageForMe(id.value)
            DeleteScope.FOR_EVERYONE -> queries.deleteMessageForEveryone(id.value)
            else -> Unit
        }
    }

    override suspend fun updateStatus(id: MessageId, status: MessageStatus): Result<Unit> = runCatching {
        database.transaction {
            val current = queries.selectMessageById(id.value).executeAsOneOrNull()
                ?: throw IllegalArgumentException("Unknown message")
            // Status only moves forward. READ is final. DELIVERED can only become READ. Any other
            // stored status is overwritten with whatever is passed. For example, DELIVERED
            // followed by SENT is skipped, while SENT followed by FAILED is written.
            if (current.status == MessageStatus.READ.ordinal.toLong()) return@transaction
            if (current.status == MessageStatus.DELIVERED.ordinal.toLong() && status != MessageStatus.READ) return@transaction
            queries.updateMessageStatus(status.ordinal.toLong(), id.value)
        }
    }

    override suspend fun updateReactions(id: MessageId, reactions: Map<String, List<DeviceId>>): Result<Unit> = runCatching {
        // The whole reaction map replaces the stored JSON. It is not merged with it.
        queries.updateMessageReactions(Json.encodeToString(reactions), id.value)
    }

    /**
     * Search always fails, because the table holds no searchable plaintext.
     */
    override suspend fun search(conversationId: ConversationId, query: String): Result<List<Message>> = Result.failure(
        UnsupportedOperationException("Encrypted plaintext search requires protected local index"),
    )
    override suspend fun getUnsynced(): Result<List<Message>> = runCatching {
        queries.selectUnsyncedMessages().executeAsList().map(::message)
    }

    override suspend fun markSynced(ids: List<MessageId>): Result<Unit> = runCatching {
        // One transaction covers the whole list, so an exception part-way through rolls back every
        // mark.
        database.transaction { ids.forEach { queries.markMessageSynced(it.value) } }
    }

    /**
     * Arguments must follow insertMessage's parameter order exactly. Timestamps become epoch
     * milliseconds, synced becomes 1 or 0, and the collections become JSON strings.
     */
    private fun write(m: Message) = queries.insertMessage(
        m.messageId.value,
        m.conversationId.value,
        m.senderDeviceId.value,
        m.sentAt.toEpochMilliseconds(),
        m.receivedAt.toEpochMilliseconds(),
        m.envelope,
        null,
        null,
        null,
        m.type.ordinal.toLong(),
        m.status.ordinal.toLong(),
        m.replyTo?.value,
        m.editRevision.toLong(),
        m.disappearingTimerSeconds?.toLong(),
        m.deletedAt?.toEpochMilliseconds(),
        m.deletedScope?.ordinal?.toLong(),
        if (m.synced) 1L else 0L,
        Json.encodeToString(m.reactions),
        Json.encodeToString(m.metadata.mentions),
        Json.encodeToString(m.metadata.links),
        Json.encodeToString(m.metadata.hashtags),
        Json.encodeToString(m.metadata.languageHints),
    )

    /**
     * Any row that holds cached plaintext throws here, which fails the entire list read that
     * contains it. A stored ordinal outside an enum's range also throws, on the entries index.
     */
    private fun message(row: Messages): Message {
        require(row.plaintext_cache_content == null && row.plaintext_cache_media_refs == null && row.plaintext_cache_encrypted_with == null)
        return Message(
            messageId = MessageId(row.message_id),
            conversationId = ConversationId(row.conversation_id),
            senderDeviceId = DeviceId(row.sender_device_id),
            sentAt = Instant.fromEpochMilliseconds(row.sent_at),
            receivedAt = Instant.fromEpochMilliseconds(row.received_at),
            envelope = row.envelope,
            plaintextCache = null,
            type = MessageType.entries[row.type.toInt()],
            status = MessageStatus.entries[row.status.toInt()],
            replyTo = row.reply_to?.let(::MessageId),
            editRevision = row.edit_revision.toInt(),
            disappearingTimerSeconds = row.disappearing_timer_seconds?.toInt(),
            deletedAt = row.deleted_at?.let(Instant::fromEpochMilliseconds),
            deletedScope = row.deleted_scope?.let { DeleteScope.entries[it.toInt()] },
            synced = row.synced != 0L,
            reactions = Json.decodeFromString(row.reactions),
            metadata = MessageMetadata(
                mentions = Json.decodeFromString(row.metadata_mentions),
                links = Json.decodeFromString(row.metadata_links),
                hashtags = Json.decodeFromString(row.metadata_hashtags),
                languageHints = Json.decodeFromString(row.metadata_language_hints),
            ),
        )
    }
}
