/*
 * Runs assistant actions only while the local device passes trust.requireActive, and keeps a
 * record of each reasoning-backed command in the local store as it moves through stages. A command
 * enters as AUTHORIZED, becomes RECOMMENDED after the cognitive call, then CONFIRMED and ACTED
 * when a reply is sent under its id. So sendReply only works with an id returned by recommend.
 * Searches and reminders are checked and stored without this command record.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.util.UUID

class SaatvaAssistantService(
    private val state: LocalServiceStore,
    private val cognitive: CognitiveApplicationService,
    private val search: PrivateSearchService,
    private val messaging: ApplicationMessagingService,
    private val trust: DeviceTrustService,
    private val now: () -> Long,
) {
    suspend fun find(
        operation: AssistantOperation,
        query: String,
        scope: Set<String>,
    ): Result<List<PrivateSearchResult>> = result {
        trust.requireActive(trust.localDevice)
        // scope must name from one to five conversations, so an empty set fails and so does a set
        // of six.
        require(scope.isNotEmpty() && scope.size <= 5)
        require(
            operation in setOf(
                AssistantOperation.FIND_SAID,
                AssistantOperation.FIND_DOCUMENT,
                AssistantOperation.DECISION,
                AssistantOperation.FOLLOW_UP_CALLS,
            )
        )
        val results = search.query(query, conversations = scope).getOrThrow()
        // Only FIND_DOCUMENT narrows results to SearchKind.DOCUMENT; the other three allowed
        // operations return everything the search returned.
        results.filter {
            operation != AssistantOperation.FIND_DOCUMENT || it.kind == SearchKind.DOCUMENT
        }
    }

    suspend fun recommend(
        operation: AssistantOperation,
        grant: String,
        targetLanguage: String? = null,
    ): Result<Pair<String, CognitiveOutput>> = result {
        trust.requireActive(trust.localDevice)
        val capability = when (operation) {
            AssistantOperation.SUMMARIZE -> CognitiveCapability.SUMMARIZE
            AssistantOperation.TRANSLATE -> CognitiveCapability.TRANSLATE
            AssistantOperation.COMMITMENTS -> CognitiveCapability.COMMITMENTS
            else -> error("Unsupported reasoning request")
        }
        val commandId = UUID.randomUUID().toString()
        // The command is stored as AUTHORIZED before the cognitive call, so if execute fails the
        // entry stays AUTHORIZED and sendReply rejects it.
        state.transaction {
            it.commands[commandId] = AssistantCommand(commandId, operation, grant, AssistantStage.AUTHORIZED)
        }
        val output = cognitive.execute(grant, capability, targetLanguage = targetLanguage).getOrThrow()
        state.transaction { it.commands[commandId] = it.commands.getValue(commandId).copy(stage = AssistantStage.RECOMMENDED) }
        commandId to output
    }

    suspend fun sendReply(
        command: String,
        peer: DeviceId,
        conversation: ConversationId,
        text: String,
        confirmed: Boolean,
    ): Result<MessageId> = result {
        require(confirmed)
        trust.requireActive(trust.localDevice)
        // Only a recommended (or already confirmed) command may be acted on.
        state.transaction { s ->
            val existing = checkNotNull(s.commands[command])
            // Accepting CONFIRMED lets a call repeat after send failed, since the stage was not
            // yet moved to ACTED; an ACTED command fails this check.
            require(existing.stage == AssistantStage.RECOMMENDED || existing.stage == AssistantStage.CONFIRMED)
            s.commands[command] = existing.copy(stage = AssistantStage.CONFIRMED)
        }
        // The command id is reused as the MessageId passed to send.
        val sent = messaging.send(peer, conversation, text, MessageId(command)).getOrThrow()
        state.transaction { it.commands[command] = it.commands.getValue(command).copy(stage = AssistantStage.ACTED) }
        sent
    }

    suspend fun remind(
        message: MessageId,
        dueAt: Long,
        text: String,
        confirmed: Boolean,
    ): Result<String> = result {
        // The due time must be strictly later than now(), so a dueAt equal to now() fails, and
        // text of 201 characters fails too.
        require(confirmed && dueAt > now() && text.length in 1..200)
        trust.requireActive(trust.localDevice)
        val existing = messaging.message(message).getOrThrow()
        // A lookup that finds no message yields null here, and the reminder is then refused.
        require(existing != null)
        val reminderId = UUID.randomUUID().toString()
        state.transaction { it.reminders[reminderId] = Reminder(reminderId, message, dueAt, text) }
        reminderId
    }
}
