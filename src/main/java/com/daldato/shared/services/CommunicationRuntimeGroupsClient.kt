/*
 * Exposes the runtime's optional private-group component through the PrivateGroupClient interface.
 * Every operation reads runtime.privateGroups again at call time and hands its arguments on
 * unchanged, returning whatever Result the component gives. When that property is null, the call
 * returns a failed Result carrying ApplicationFailure.UNAVAILABLE instead of throwing. Callers can
 * watch changes, which mirrors the runtime's revision flow, to learn when to reload. The class
 * holds no state besides the runtime reference.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId

import kotlinx.coroutines.flow.Flow

internal class CommunicationRuntimeGroupsClient(
    private val runtime: CommunicationRuntime
) : PrivateGroupClient {
    /**
     * Passes the runtime's revision flow through as is, so subscribers see the same emissions the
     * runtime produces.
     */
    override val changes: Flow<Long>
        get() = runtime.revision

    /**
     * Each forwarding method below has this shape: a ?. call on privateGroups, with the elvis
     * fallback reached when the component is null. Because the property is read on every call, one
     * call can succeed while a later one fails if the component goes away.
     */
    override suspend fun people(): Result<List<GroupPerson>> =
        runtime.privateGroups?.people() ?: unavailable()

    override suspend fun create(
        name: String,
        members: Set<UserId>,
        photo: GroupPickedFile?
    ): Result<GroupCreationOutcome> =
        runtime.privateGroups?.create(name, members, photo) ?: unavailable()

    override suspend fun profile(conversation: ConversationId): Result<PrivateGroupProfile> =
        runtime.privateGroups?.profile(conversation) ?: unavailable()

    override suspend fun add(
        conversation: ConversationId,
        members: Set<UserId>
    ): Result<Unit> =
        runtime.privateGroups?.add(conversation, members) ?: unavailable()

    override suspend fun remove(conversation: ConversationId, user: UserId): Result<Unit> =
        runtime.privateGroups?.remove(conversation, user) ?: unavailable()

    override suspend fun admin(
        conversation: ConversationId,
        user: UserId,
        enabled: Boolean
    ): Result<Unit> =
        runtime.privateGroups?.admin(conversation, user, enabled) ?: unavailable()

    override suspend fun rename(conversation: ConversationId, name: String): Result<Unit> =
        runtime.privateGroups?.rename(conversation, name) ?: unavailable()

    override suspend fun photo(
        conversation: ConversationId,
        file: GroupPickedFile
    ): Result<Unit> =
        runtime.privateGroups?.photo(conversation, file) ?: unavailable()

    /**
     * A successful Result may still hold null. That case is separate from the UNAVAILABLE failure
     * produced when the component is missing.
     */
    override suspend fun photoBytes(conversation: ConversationId): Result<ByteArray?> =
        runtime.privateGroups?.photoBytes(conversation) ?: unavailable()

    override suspend fun leave(conversation: ConversationId): Result<Unit> =
        runtime.privateGroups?.leave(conversation) ?: unavailable()

    override suspend fun react(
        conversation: ConversationId,
        message: MessageId,
        emoji: String
    ): Result<Unit> =
        runtime.privateGroups?.react(conversation, message, emoji) ?: unavailable()

    override suspend fun attach(conversation: ConversationId, file: GroupPickedFile): Result<Unit> =
        runtime.privateGroups?.attach(conversation, file) ?: unavailable()

    override suspend fun attachment(message: MessageId): Result<GroupPickedFile?> =
        runtime.privateGroups?.attachment(message) ?: unavailable()

    override suspend fun files(conversation: ConversationId): Result<Map<MessageId, String>> =
        runtime.privateGroups?.files(conversation) ?: unavailable()

    override suspend fun catchUp(conversation: ConversationId): Result<ModelAnswer> =
        runtime.privateGroups?.catchUp(conversation) ?: unavailable()

    override suspend fun markRead(conversation: ConversationId): Result<Unit> =
        runtime.privateGroups?.markRead(conversation) ?: unavailable()

    /**
     * The helper is generic so it serves every return type. It builds a new failure on each call
     * and reports the missing component as UNAVAILABLE.
     */
    private fun <T> unavailable(): Result<T> = Result.failure(
        ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
    )
}
