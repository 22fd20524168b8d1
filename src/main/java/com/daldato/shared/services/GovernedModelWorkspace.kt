/*
 * Manages one device's model workspace: a persona, up to 32 saved memories and conversation
 * history in the local store, plus requests to the governed backend. Each operation first checks
 * device trust through active. send and deleteConversation share a mutex, because both change the
 * in-memory temporary history and the pending retry invocation. send reads a snapshot, builds an
 * invocation, calls the backend, and then stores the exchange in memory or in the store.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelMemory
import com.daldato.shared.domain.ModelPersona
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelReply
import com.daldato.shared.domain.ModelSelection
import com.daldato.shared.domain.ModelTurn
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.shared.domain.ModelWorkspaceSnapshot
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GovernedModelWorkspace(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val device: DeviceId,
    private val backend: GovernedModelBackend,
) : ModelWorkspace {
    private val mutex = Mutex()
    /**
     * Temporary conversation turns are kept only in this object and never written to the store.
     */
    private var temporaryHistory: List<ModelTurn> = emptyList()
    /**
     * Last invocation sent whose reply has not yet been saved; send reuses its id when the same
     * request is repeated.
     */
    private var retry: ModelInvocation? = null
    /**
     * Stays null until the first send, so the first call always resets the temporary state.
     */
    private var previousTemporary: Boolean? = null
    /**
     * Any non-cancellation exception, including a failed require on input, becomes an UNAVAILABLE
     * failure. Cancellation is rethrown so that coroutine cancellation still propagates.
     */
    private fun <T> active(action: () -> T): Result<T> = try { trust.requireActive(device); Result.success(action()) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(ModelException(ModelFailure.UNAVAILABLE)) }
    override suspend fun snapshot(): Result<ModelWorkspaceSnapshot> = active { state.transaction { it.modelWorkspace.copy() } }
    override suspend fun savePersona(persona: ModelPersona): Result<Unit> = active { require(persona.name.isNotBlank() && persona.name.length <= 80); state.transaction { state -> state.modelWorkspace = state.modelWorkspace.copy(persona = persona) } }
    /**
     * The 32-memory limit is checked before the duplicate check, so with 32 memories even an
     * existing text fails. A duplicate text below the limit succeeds without adding anything.
     */
    override suspend fun remember(text: String): Result<Unit> = active { require(text.isNotBlank() && text.length <= 2000); state.transaction { state -> val current = state.modelWorkspace; require(current.memories.size < 32); if (current.memories.any { it.text == text }) return@transaction; state.modelWorkspace = current.copy(memories = current.memories + ModelMemory(UUID.randomUUID().toString(), text)) } }
    /**
     * An unknown id fails the require and is reported as UNAVAILABLE.
     */
    override suspend fun editMemory(id: String, text: String): Result<Unit> = active { require(text.isNotBlank() && text.length <= 2000); state.transaction { state -> require(state.modelWorkspace.memories.any { it.id == id }); state.modelWorkspace = state.modelWorkspace.copy(memories = state.modelWorkspace.memories.map { if (it.id == id) it.copy(text = text) else it }) } }
    override suspend fun forgetMemory(id: String): Result<Unit> = active { state.transaction { state -> state.modelWorkspace = state.modelWorkspace.copy(memories = state.modelWorkspace.memories.filterNot { it.id == id }) } }
    /**
     * Removes every memory whose text matches exactly, which can be more than one.
     */
    override suspend fun forgetText(text: String): Result<Unit> = active { state.transaction { state -> state.modelWorkspace = state.modelWorkspace.copy(memories = state.modelWorkspace.memories.filterNot { it.text == text }) } }
    override suspend fun forgetAllMemory(): Result<Unit> = active { state.transaction { state -> state.modelWorkspace = state.modelWorkspace.copy(memories = emptyList()) } }
    /**
     * Holding the mutex keeps this from interleaving with a send that is between its backend call
     * and its history save.
     */
    override suspend fun deleteConversation(): Result<Unit> = mutex.withLock { active { state.transaction { state -> state.modelWorkspace = state.modelWorkspace.copy(history = emptyList()) }; temporaryHistory = emptyList(); retry = null } }
    /**
     * Backend quota failures are returned as they are; only a failed trust check is mapped here.
     */
    override suspend fun quota(): Result<ModelQuota> = if (active { }.isFailure) Result.failure(ModelException(ModelFailure.UNAVAILABLE)) else backend.modelQuota()
    override suspend fun send(text: String, mode: String, temporary: Boolean, persona: ModelPersona): Result<ModelReply> = mutex.withLock {
        val snapshot = snapshot().getOrElse { return@withLock Result.failure(it) }
        // Switching between temporary and stored mode drops the temporary turns and any pending
        // retry.
        if (previousTemporary != temporary) { temporaryHistory = emptyList(); retry = null; previousTemporary = temporary }
        val baseHistory = if (temporary) temporaryHistory else snapshot.history
        // An identical pending request keeps its id so the backend can recognise the retry.
        val invocation = ModelInvocation("", ModelFeature.VAYA, true, emptyList(), text, null, persona, mode, temporary, baseHistory.takeLast(16), if (temporary || persona.memory == "OFF") emptyList() else snapshot.memories.map { it.text }).let { base ->
            retry?.takeIf { it.copy(id = "") == base } ?: base.copy(id = UUID.randomUUID().toString())
        }
        // The invocation stays pending until its history is saved, so a failed call or save lets
        // the next identical send reuse the same id.
        retry = invocation
        val result = backend.invokeModel(invocation)
        if (result.isFailure) return@withLock result
        val reply = result.getOrThrow()
        // For example, 199 earlier turns plus the two new ones make 201, and the oldest is dropped
        // to keep 200. The backend only ever receives the last 16 turns.
        val next = (baseHistory + ModelTurn(true, text) + ModelTurn(false, reply.answer.text)).takeLast(200)
        // The persona is stored together with the history only in non-temporary mode.
        val saved = active { if (temporary) temporaryHistory = next else state.transaction { state -> state.modelWorkspace = state.modelWorkspace.copy(persona = persona, history = next) } }
        if (saved.isFailure) Result.failure(saved.exceptionOrNull() ?: ModelException(ModelFailure.UNAVAILABLE)) else { retry = null; result }
    }
    override suspend fun selected(feature: ModelFeature, text: String, target: LanguageCode?): Result<ModelReply> {
        if (active { }.isFailure) return Result.failure(ModelException(ModelFailure.UNAVAILABLE))
        if (feature !in setOf(ModelFeature.EXPLAIN, ModelFeature.TRANSLATE)) return Result.failure(ModelException(ModelFailure.INVALID_REQUEST))
        // Runs without the mutex and without history, memories or persona, because each request is
        // independent.
        return backend.invokeModel(ModelInvocation(UUID.randomUUID().toString(), feature, true, listOf(ModelSelection(null, text)), targetLanguage = target))
    }
}
