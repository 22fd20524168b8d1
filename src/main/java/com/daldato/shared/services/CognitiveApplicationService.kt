/*
 * Issues short-lived, scoped context grants and uses them to run cognitive requests over selected
 * messages and recording transcripts. authorize validates a scope and stores a grant; revoke flags
 * it; execute re-reads the grant, gathers the permitted text up to a character cap and sends it to
 * the on-device engine or the enhanced proxy. The grant is checked again afterwards. Grants and
 * recordings live in the shared LocalServiceStore and are read and written only inside its
 * transactions.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ConversationType
import java.util.UUID

class CognitiveApplicationService(private val state: LocalServiceStore, private val trust: DeviceTrustService,
    private val repositories: com.daldato.shared.data.RepositoriesImpl, private val messaging: ApplicationMessagingService,
    private val expiry: MessageExpiryService, private val now: () -> Long, private val local: OnDeviceCognitiveProcessor? = null,
    private val enhanced: EnhancedPrivacyProxy? = null, private val groups: GroupMessagingService? = null) {
    /**
     * The setter requires the local device to be active for every change, including switching to
     * OFF.
     */
    var mode: CognitiveMode = CognitiveMode.OFF
        set(value) { trust.requireActive(trust.localDevice); field = value }
    /**
     * runCatching turns any failed require, or an overflow in Math.addExact, into a failed Result;
     * on success it holds the new grant id.
     */
    fun authorize(capability: CognitiveCapability, scope: ContextScope, enhancedAllowed: Boolean, confirmed: Boolean) = runCatching {
        require(confirmed); trust.requireActive(trust.localDevice)
        // Messages and transcripts together must number 1 to 20, so 18 messages plus 3 transcripts
        // (21) is rejected.
        require(scope.messages.size + scope.transcripts.size in 1..20 && scope.transcripts.size <= 5)
        require(scope.conversations.size <= 5 && scope.maxCharacters in 1..2048)
        require(scope.messages.isEmpty() || scope.conversations.isNotEmpty())
        // Grants expire five minutes after being issued
        val grant = ContextGrant(UUID.randomUUID().toString(), capability, scope, enhancedAllowed, Math.addExact(now(), 300_000L))
        // Revoked or expired grants stay in the map, so they still count toward the 100-grant
        // limit.
        state.transaction { require(it.cognitiveGrants.size < 100); it.cognitiveGrants[grant.id] = grant }
        grant.id
    }
    /**
     * An unknown id is ignored without error.
     */
    fun revoke(id: String) { trust.requireActive(trust.localDevice); state.transaction { s -> s.cognitiveGrants[id]?.let { s.cognitiveGrants[id] = it.copy(revoked = true) } } }
    suspend fun execute(grantId: String, capability: CognitiveCapability, query: String? = null, targetLanguage: String? = null) = result {
        // Captured once before any suspending call so a mode change mid-request can be detected.
        val selected = mode
        check(selected != CognitiveMode.OFF) { "Cognitive processing disabled" }; trust.requireActive(trust.localDevice)
        val grant = checkNotNull(state.transaction { it.cognitiveGrants[grantId] })
        require(!grant.revoked && now() < grant.expiresAt && grant.capability == capability)
        require(query == null || query.length <= 200)
        require(targetLanguage == null || targetLanguage.matches(Regex("[A-Za-z-]{2,20}")))
        // && binds tighter than ||, so ENHANCED mode needs all four conditions to hold.
        require(selected != CognitiveMode.ENHANCED || grant.enhancedAllowed && enhanced != null && enhanced.zeroRetention && enhanced.noTraining)
        val localEngine = if (selected == CognitiveMode.ON_DEVICE) local ?: error("On-device engine unavailable") else null
        val context = buildString {
            // Sorted ids make the context order the same for a given scope.
            for (id in grant.scope.messages.sortedBy { it.value }) {
                val message = checkNotNull(repositories.getById(id).getOrThrow())
                require(message.conversationId in grant.scope.conversations && message.deletedAt == null && !expiry.expired(id))
                val conversation = checkNotNull(repositories.getById(message.conversationId).getOrThrow())
                require(conversation.participants.any { trust.localDevice in it.deviceIds })
                val body = if (conversation.type == ConversationType.GROUP) (groups ?: error("Group context adapter required")).read(id.value).getOrThrow().text else messaging.read(id).getOrThrow()
                // The length so far includes the newline separators. With a cap of 10 and an
                // 11-character body, "hello worl" is appended with no newline, and the next item
                // sees 0 remaining and stops.
                val remaining = grant.scope.maxCharacters - length
                if (remaining <= 0) break
                append(body.take(remaining))
                if (length < grant.scope.maxCharacters) append('\n')
            }
            for (id in grant.scope.transcripts.sorted()) {
                val record = checkNotNull(state.transaction { it.recordings[id] })
                require(trust.localDevice in record.participants)
                val transcript = checkNotNull(record.transcript)
                val remaining = grant.scope.maxCharacters - length
                if (remaining <= 0) break
                // Transcripts share the same cap, so they are dropped once the messages have
                // filled it.
                append(transcript.segments.joinToString("\n") { it.text }.take(remaining))
            }
        }
        // Mask e-mail addresses and phone numbers before the context leaves the device
        val minimized = if (selected == CognitiveMode.ENHANCED) context
            .replace(Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"), "[email]")
            .replace(Regex("\\+?[0-9][0-9 ()-]{7,}[0-9]"), "[phone]") else context
        val request = CognitiveRequest(capability, minimized, query, targetLanguage)
        val output = localEngine?.process(request) ?: checkNotNull(enhanced).processMinimized(request)
        val latest = checkNotNull(state.transaction { it.cognitiveGrants[grantId] })
        // Checking after the suspending call discards the output if the grant was revoked, expired
        // or the mode changed during processing.
        require(!latest.revoked && now() < latest.expiresAt && mode == selected && output.text.length in 1..16_000)
        output
    }
}
