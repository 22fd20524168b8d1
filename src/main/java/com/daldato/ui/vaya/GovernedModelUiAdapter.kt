/*
 * Adapts the VAYA UI contracts for chat, memory and message intelligence onto a ModelWorkspace
 * that is fetched again from the supplier on every call. When the supplier returns null, each
 * operation yields an unavailable result or a failed Result instead of throwing. Personas cross
 * the boundary by enum name through the domain()/ui() pair. Quota readings from load and send are
 * folded into one allowance StateFlow for the UI. Each send emits one "VAYA_SEND result=..." line,
 * and the default reporter logs only lines whose status is not OK.
 */
package com.daldato.ui.vaya

import android.util.Log
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelPersona
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.ui.chats.CatchUpResult
import com.daldato.ui.chats.IntelligenceResult
import com.daldato.ui.chats.MessageIntelligence
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.toAccountLanguage
import com.daldato.ui.onboarding.toAppLanguage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Converts each field by enum name; a null language falls back to English before it is mapped to
 * an account language.
 */
internal fun VayaPersona.domain() = ModelPersona(
  name = name,
  identity = identity.name,
  ageRange = ageRange.name,
  relationship = relationship.name,
  personality = personality.map { it.name }.toSet(),
  style = style.name,
  expression = expression.name,
  language = (language ?: AppLanguage.ENGLISH).toAccountLanguage(),
  memory = memory.name,
)

/**
 * Inverse of domain(); valueOf throws IllegalArgumentException when a stored name matches no UI
 * constant, so both enum sets must keep the same names.
 */
internal fun ModelPersona.ui() = VayaPersona(
  name = name,
  identity = VayaIdentity.valueOf(identity),
  ageRange = VayaAgeRange.valueOf(ageRange),
  relationship = VayaRelationship.valueOf(relationship),
  personality = personality.map(VayaPersonality::valueOf).toSet(),
  style = VayaConversationStyle.valueOf(style),
  expression = VayaExpression.valueOf(expression),
  language = language.toAppLanguage(),
  memory = VayaMemoryPreference.valueOf(memory),
)

/**
 * INVALID_REQUEST gets the declined text, timeouts and provider errors get the failed text, and
 * capacity or in-progress get the busy text. Null and any unlisted reason get the generic
 * unavailable text.
 */
fun vayaFailureText(reason: ModelFailure?): String = when (reason) {
  ModelFailure.INVALID_REQUEST -> Strings.vaya_reply_declined
  ModelFailure.TIMEOUT, ModelFailure.PROVIDER_FAILURE,
  ModelFailure.RETRY_EXHAUSTED, ModelFailure.ALREADY_PROCESSED -> Strings.vaya_reply_failed
  ModelFailure.CAPACITY, ModelFailure.IN_PROGRESS -> Strings.vaya_reply_busy
  else -> Strings.vaya_reply_unavailable
}

/**
 * The default reporter checks the text after "result=": "VAYA_SEND result=TIMEOUT" gives TIMEOUT
 * and is logged as an error, while "VAYA_SEND result=OK" is silent.
 */
class GovernedModelUiAdapter(
    private val report: (String) -> Unit = {
        if (it.substringAfter("result=") != "OK") Log.e("SaatvaModel", it)
    },
    private val workspace: () -> ModelWorkspace?,
) : VayaService, VayaMemoryStore, MessageIntelligence {
    // Backing store for allowance; it stays Unknown until a quota has been read.
    private val quota = MutableStateFlow<VayaAllowance>(VayaAllowance.Unknown)

    override val supportsEdit = true
    override val allowance: StateFlow<VayaAllowance> = quota.asStateFlow()

    private fun unavailable() = VayaResult.Unavailable(Strings.vaya_reply_unavailable)

    // The check order matters. Any non-FREE entitlement is Paid whatever the counts, and an
    // unlimited free quota shows as Unknown. Otherwise 0 or fewer remaining is Exhausted, so 3
    // remaining gives Remaining(3).
    private fun update(value: ModelQuota) { quota.value = when {
        value.entitlement != ModelEntitlement.FREE -> VayaAllowance.Paid
        value.unlimited -> VayaAllowance.Unknown
        value.remainingFreeUserMessages <= 0 -> VayaAllowance.Exhausted
        else -> VayaAllowance.Remaining(value.remainingFreeUserMessages)
    } }

    // A null result (no workspace) and a failed result both become the generic unavailable result,
    // so the failure cause is dropped.
    private fun ui(result: Result<Unit>?) =
        if (result?.isSuccess == true) VayaResult.Done else unavailable()

    // Quota is refreshed as a side effect; a failed quota read is ignored and does not fail the
    // load.
    override suspend fun load(): Result<Pair<VayaPersona, List<VayaLine>>> {
        val current = workspace() ?: return Result.failure(ModelException(ModelFailure.UNAVAILABLE))
        current.quota().getOrNull()?.let(::update)
        return current.snapshot().map { it.persona.ui() to it.history.map { item -> VayaLine(item.fromUser, item.text) } }
    }

    override suspend fun send(text: String, mode: VayaMode, temporary: Boolean, persona: VayaPersona): VayaReply {
        // The elvis yields either the workspace or an Unavailable reply, so current has their
        // common supertype until the type check below separates them.
        val current = workspace() ?: VayaReply.Unavailable(Strings.vaya_reply_unavailable).also {
            report("VAYA_SEND result=NO_WORKSPACE")
        }
        if (current !is ModelWorkspace) return current as VayaReply.Unavailable

        val result = current.send(text, mode.name, temporary, persona.domain())
        report("VAYA_SEND result=${result.reportStatus()}")
        // Quota is re-read after every send, whether it succeeded or failed. On success, the
        // reply's own quota is applied next and overrides this reading.
        current.quota().getOrNull()?.let(::update)

        return result.getOrNull()?.let {
            update(it.quota)
            VayaReply.Message(it.answer.text)
        } ?: result.exceptionOrNull().let {
            if ((it as? ModelException)?.reason == ModelFailure.ALLOWANCE_EXHAUSTED) {
                VayaReply.AllowanceExhausted
            } else {
                VayaReply.Unavailable(vayaFailureText((it as? ModelException)?.reason))
            }
        }
    }

    // Offers both kinds with no further detail, without consulting the workspace.
    override suspend fun offers() = listOf(
        VayaOffer(VayaOffer.Kind.DAY_PASS, null),
        VayaOffer(VayaOffer.Kind.SUBSCRIPTION, null),
    )

    // Always reports paid features as unavailable; no workspace call is made.
    override suspend fun purchase(offer: VayaOffer) = VayaResult.Unavailable(Strings.vaya_paid_unavailable)

    override suspend fun deleteConversation() = ui(workspace()?.deleteConversation())

    override suspend fun savePersona(persona: VayaPersona) = ui(workspace()?.savePersona(persona.domain()))

    // Memories come from the same snapshot that load reads. With no workspace, this returns a
    // failed Result carrying UNAVAILABLE.
    override suspend fun entries(): Result<List<VayaMemoryEntry>> {
        val current = workspace() ?: return Result.failure(ModelException(ModelFailure.UNAVAILABLE))
        return current.snapshot().map { snapshot ->
            snapshot.memories.map { entry -> VayaMemoryEntry(entry.id, entry.text) }
        }
    }

    override suspend fun remember(text: String) = ui(workspace()?.remember(text))

    override suspend fun edit(id: String, text: String) = ui(workspace()?.editMemory(id, text))

    override suspend fun forget(id: String) = ui(workspace()?.forgetMemory(id))

    override suspend fun forgetMessage(text: String) = ui(workspace()?.forgetText(text))

    override suspend fun forgetAll() = ui(workspace()?.forgetAllMemory())

    // A missing workspace and a failed call both end as the intelligence-unavailable text. Only
    // translate passes a target language.
    private suspend fun selected(feature: ModelFeature, text: String, target: LanguageCode? = null) =
        workspace()?.selected(feature, text, target)?.getOrNull()?.let { IntelligenceResult.Text(it.answer.text) }
            ?: IntelligenceResult.Unavailable(Strings.intel_unavailable)

    override suspend fun explain(text: String) = selected(ModelFeature.EXPLAIN, text)

    override suspend fun translate(text: String, target: AppLanguage) = selected(ModelFeature.TRANSLATE, text, target.toAccountLanguage())

    // Catch-up always reports unavailable and makes no workspace call.
    override suspend fun catchMeUp(conversationId: ConversationId) = CatchUpResult.Unavailable(Strings.intel_unavailable)
}

/**
 * The status is OK on success, or the failure name when a ModelException carries a reason. Any
 * other error gives "ERROR:" plus the exception's simple class name, for example
 * "ERROR:IOException".
 */
private fun Result<*>.reportStatus(): String = when {
    isSuccess -> "OK"
    (exceptionOrNull() as? ModelException)?.reason != null ->
        (exceptionOrNull() as ModelException).reason.name
    else -> "ERROR:${exceptionOrNull()?.javaClass?.simpleName}"
}
