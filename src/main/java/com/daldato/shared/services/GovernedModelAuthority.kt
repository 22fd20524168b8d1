/*
 * Gates model calls for authenticated users and reports each account's remaining free Vaya
 * allowance. invoke authenticates the token, validates the request's shape, and rejects providers
 * whose data controls exceed the accepted retention or permit advertising, sale or training. It
 * then reserves a per-account, per-request-id record in the shared store. Next it calls the
 * provider under a timeout and checks the answer against the request. Only then is the record
 * marked completed, and its running lease is cleared on every exit from the call. Model failures
 * come back as Result failures, while caller cancellation is rethrown.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelLimits
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelReply
import com.daldato.shared.domain.UserId

import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

/**
 * Gateway for every model-backed capability.
 *
 * It authenticates first, validates bounded user-initiated inputs,
 * tracks per-request idempotency and retry state, and charges the
 * free Vaya allowance for accounts without a paid entitlement.
 */
class GovernedModelAuthority internal constructor(
    private val store: IdentityAuthorityStore,
    private val identity: IdentityAuthority,
    private val provider: GovernedModelProvider?,
    private val entitlements: ModelEntitlementAuthority? = null,
    internal val limits: ModelLimits = ModelLimits(),
    internal val now: () -> Long = { System.currentTimeMillis() },
    private val acceptedRetentionSeconds: Long = 0
) {
    // An authentication failure of any kind becomes AUTHENTICATION_FAILED; the exception is left
    // for invoke or modelResult to turn into a Result.
    private fun account(token: String): UserId =
        identity.authenticate(token).getOrElse { throw ModelException(ModelFailure.AUTHENTICATION_FAILED) }.userId

    // Errors other than ModelException are reported as UNAVAILABLE through modelResult.
    fun quota(token: String): Result<ModelQuota> = modelResult { quotaFor(account(token)) }

    // A paid level counts only with a non-free entitlement and an expiry strictly after now; an
    // expiry equal to now already falls back to FREE with a null expiry.
    private fun access(account: UserId): Pair<ModelEntitlement, Long?> {
        val current = entitlements?.current(account, now())
        return if (current == null || current.first == ModelEntitlement.FREE ||
            current.second == null || current.second!! <= now()
        ) ModelEntitlement.FREE to null else current
    }

    // The remaining count reflects free usage at every level; a null limit is reported as
    // Int.MAX_VALUE. With limit 20 and 23 used, the result is clamped to 0.
    private fun quotaFor(account: UserId): ModelQuota {
        val (level, expires) = access(account)
        val used = store.read { it.modelUsage[account.value]?.freeUsed ?: 0 }
        val limit = limits.freeVayaMessages
        return if (limit == null) ModelQuota(Int.MAX_VALUE, level, expires)
        else ModelQuota((limit - used).coerceAtLeast(0), level, expires)
    }

    suspend fun invoke(token: String, request: ModelInvocation): Result<ModelReply> = try {
        val account = account(token)
        validate(request)
        val assertedProvider = provider ?: throw ModelException(ModelFailure.UNAVAILABLE)
        val controls = assertedProvider.controls
        // With the default acceptedRetentionSeconds of 0, only providers declaring zero retention
        // pass.
        if (controls.advertisingUse || controls.contentSale || controls.trainingUse ||
            controls.retentionSeconds < 0 || controls.retentionSeconds > acceptedRetentionSeconds
        ) throw ModelException(ModelFailure.UNSAFE_PROVIDER)

        val serialized = serviceJson.encodeToString(ModelInvocation.serializer(), request).encodeToByteArray()
        // The serialized bytes are zeroed even if hashing throws.
        val fingerprint = try { ContentProtection.hash(serialized) } finally { serialized.fill(0) }
        try {
            val entitlement = access(account).first
            // Reserve before awaiting the model so concurrent account requests
            // cannot queue unbounded provider work.
            store.transaction {
                val usage = it.modelUsage.getOrPut(account.value) { ModelAccountUsage() }
                val existing = usage.requests[request.id]
                if (existing != null) {
                    // A reused id must carry an identical request, compared in constant time.
                    if (!MessageDigest.isEqual(existing.fingerprint, fingerprint)) throw ModelException(ModelFailure.INVALID_REQUEST)
                    if (existing.completed) throw ModelException(ModelFailure.ALREADY_PROCESSED)
                    // runningUntil acts as a lease, so a retry is refused while an earlier attempt
                    // may still be awaiting the provider.
                    if (existing.runningUntil > now()) throw ModelException(ModelFailure.IN_PROGRESS)
                    if (existing.attempts >= limits.maxRequestAttempts) throw ModelException(ModelFailure.RETRY_EXHAUSTED)
                    // A retry takes a fresh lease of the timeout plus one second and never charges
                    // the allowance again.
                    existing.attempts += 1
                    existing.runningUntil = now() + limits.timeoutMillis + 1_000
                } else {
                    // Only entries whose lease has lapsed, including finished ones reset to 0, are
                    // evicted, just enough to free one slot. With a maximum of 100 and 100
                    // entries, one entry is removed. The filter builds a list first, so removal
                    // does not disturb the iteration.
                    if (usage.requests.size >= limits.maxAccountRequests) {
                        usage.requests.entries.filter { it.value.runningUntil <= now() }
                            .take(usage.requests.size - limits.maxAccountRequests + 1)
                            .forEach { usage.requests.remove(it.key) }
                    }
                    // Running entries cannot be evicted, so the account is full.
                    if (usage.requests.size >= limits.maxAccountRequests) throw ModelException(ModelFailure.CAPACITY)
                    val limit = limits.freeVayaMessages
                    // Only free-level Vaya requests are charged, once, when the id is first
                    // reserved.
                    if (limit != null && request.feature == ModelFeature.VAYA && entitlement == ModelEntitlement.FREE) {
                        if (usage.freeUsed >= limit) throw ModelException(ModelFailure.ALLOWANCE_EXHAUSTED)
                        usage.freeUsed += 1
                    }
                    // A copy is stored because the local fingerprint is zeroed in the finally
                    // below.
                    usage.requests[request.id] = ModelRequestUsage(fingerprint.copyOf(), 1, now() + limits.timeoutMillis + 1_000)
                }
            }
        } finally { fingerprint.fill(0) }
        try {
            // On timeout, withTimeout throws TimeoutCancellationException, which is handled below.
            val answer = withTimeout(limits.timeoutMillis) { assertedProvider.process(request) }
            validateOutput(request, answer)
            // Completion is recorded only after the output passes validation, so a rejected answer
            // leaves the id open for another attempt.
            store.transaction {
                it.modelUsage.getValue(account.value).requests.getValue(request.id).completed = true
            }
            Result.success(ModelReply(answer, quotaFor(account)))
        } finally {
            // Clearing the lease lets a retry proceed at once and makes the entry evictable.
            store.transaction { it.modelUsage.getValue(account.value).requests.getValue(request.id).runningUntil = 0 }
        }
    } catch (error: TimeoutCancellationException) {
        // CancellationException is reserved for a cancelled caller.
        // A timeout of the provider call belongs to this operation
        // and is returned as a bounded result.
        currentCoroutineContext().ensureActive()
        // ensureActive rethrows if the caller itself was cancelled; only a pure timeout reaches
        // here.
        Result.failure(ModelException(ModelFailure.TIMEOUT))
    } catch (error: CancellationException) {
        // TimeoutCancellationException is a CancellationException, so its clause must come first;
        // any other cancellation propagates unchanged.
        throw error
    } catch (failure: ModelException) {
        Result.failure(failure)
    } catch (_: Exception) {
        // Unexpected errors, whether from the provider, the store or serialization, are all
        // reported as PROVIDER_FAILURE.
        Result.failure(ModelException(ModelFailure.PROVIDER_FAILURE))
    }

    private fun rejectUnless(condition: Boolean) {
        if (!condition) throw ModelException(ModelFailure.INVALID_REQUEST)
    }

    private fun validate(request: ModelInvocation) {
        // The id must be a UUID in the exact form UUID.toString produces, so uppercase or other
        // non-canonical spellings are rejected, and parse errors count as false.
        rejectUnless(runCatching { UUID.fromString(request.id).toString() == request.id }.getOrDefault(false))
        // These bounds apply to all features. The character budget spans selections, history,
        // memories and prompt together, and message ids must be 1 to 128 characters.
        rejectUnless(request.userInitiated && request.selections.size <= limits.maxContextMessages &&
            request.vayaHistory.size <= limits.maxContextMessages &&
            request.selections.sumOf { it.text.length } + request.vayaHistory.sumOf { it.text.length } +
            request.explicitMemories.sumOf { it.length } + (request.prompt?.length ?: 0) <= limits.maxContextCharacters &&
            request.explicitMemories.size <= 32 &&
            request.selections.all { it.text.isNotBlank() && (it.message == null || it.message.value.length in 1..128) })
        if (request.feature != ModelFeature.VAYA) {
            // Mode and temporary conversations are Vaya-only controls.
            rejectUnless(request.mode == null && !request.temporary)
        }

        when (request.feature) {
            ModelFeature.VAYA -> {
                // Vaya takes a prompt of up to 4,000 non-blank characters, one of six modes and a
                // persona, and no selections.
                rejectUnless(request.selections.isEmpty() && !request.prompt.isNullOrBlank() && request.prompt.length <= 4_000 &&
                    request.mode in setOf("TALK", "LISTEN", "THINK", "ADVICE", "CHEER", "ASK") && request.persona != null)
                // Temporary conversations may not carry explicit memories.
                rejectUnless(!request.temporary || request.explicitMemories.isEmpty())
                rejectUnless(request.targetLanguage == null)
            }
            ModelFeature.EXPLAIN, ModelFeature.TRANSLATE -> {
                // Explain and translate work on exactly one selection; only translate takes a
                // target language.
                rejectUnless(request.selections.size == 1 && request.prompt == null && request.persona == null &&
                    request.vayaHistory.isEmpty() && request.explicitMemories.isEmpty())
                rejectUnless(request.feature != ModelFeature.TRANSLATE || request.targetLanguage != null)
                rejectUnless(request.feature != ModelFeature.EXPLAIN || request.targetLanguage == null)
            }
            ModelFeature.CATCH_ME_UP -> {
                // Each selection must name a message, and no message may appear twice.
                rejectUnless(request.selections.isNotEmpty() && request.selections.all { it.message != null })
                rejectUnless(request.selections.map { it.message }.distinct().size == request.selections.size)
                rejectUnless(request.prompt == null && request.persona == null && request.vayaHistory.isEmpty() &&
                    request.explicitMemories.isEmpty() && request.targetLanguage == null)
            }
        }
    }

    private fun validateOutput(request: ModelInvocation, answer: ModelAnswer) {
        // An answer may cite only messages named by the request's selections. When no selection
        // names a message, the answer must cite none.
        val sources = request.selections.mapNotNull { it.message }.toSet()
        if (answer.text.isBlank() || answer.text.length > limits.maxOutputCharacters ||
            answer.sourceMessages.size > limits.maxContextMessages || !sources.containsAll(answer.sourceMessages))
            throw ModelException(ModelFailure.PROVIDER_FAILURE)
        // A catch-me-up answer must include a summary and at least one source.
        if (request.feature == ModelFeature.CATCH_ME_UP && (answer.summary == null || answer.sourceMessages.isEmpty()))
            throw ModelException(ModelFailure.PROVIDER_FAILURE)
        answer.summary?.let { summary ->
            val items = summary.developments + summary.decisions + summary.questions + summary.important
            // The four summary lists together may hold at most 64 items within the output
            // character limit.
            if (items.size > 64 || items.sumOf { it.length } > limits.maxOutputCharacters)
                throw ModelException(ModelFailure.PROVIDER_FAILURE)
        }
    }

    // Used by quota; failures other than ModelException are reported as UNAVAILABLE.
    private fun <T> modelResult(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (error: ModelException) {
        Result.failure(error)
    } catch (_: Exception) {
        Result.failure(ModelException(ModelFailure.UNAVAILABLE))
    }
}
