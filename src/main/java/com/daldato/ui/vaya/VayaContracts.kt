package com.daldato.ui.vaya

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.ui.localization.Strings

const val VAYA_FREE_MESSAGES = 10

/**
 * One wiring point for Vaya's three outside seams — the account
 * gate ([SelfChat]), the collector state + disclosure ([VayaService]) and the memory
 * controls ([VayaMemoryStore]). By default each is [UnavailableVayaService]/null until
 * a provider supplies the seam.
 */
/** The whole Vaya collector seam. Defaults to [UnavailableVayaService]. */

val LocalVayaService = staticCompositionLocalOf<VayaService> { UnavailableVayaService }
/** Null when no memory store is provided. */

val LocalVayaMemoryStore = staticCompositionLocalOf<VayaMemoryStore?> { null }
/** Null when no self chat is provided. */

val LocalSelfChat = staticCompositionLocalOf<SelfChat?> { null }

/**
 * [loaded] is null while the read is in flight. A failure surfaces as [VayaMemoryUiState.Failure]
 * — an error is never shown as an empty list, because "nothing remembered" and "could not
 * read" are different facts.
 */
fun memoryUiState(
    store: VayaMemoryStore?,
    loaded: Result<List<VayaMemoryEntry>>?,
): VayaMemoryUiState = when {
    // Order matters: a missing store reads as Unavailable even when a result is present, and
    // Loading is chosen before any result is inspected.
    store == null -> VayaMemoryUiState.Unavailable
    loaded == null -> VayaMemoryUiState.Loading
    // Failure is tested before the two getOrThrow calls below, so those calls never throw.
    loaded.isFailure -> VayaMemoryUiState.Failure(Strings.vaya_memory_failed)
    loaded.getOrThrow().isEmpty() -> VayaMemoryUiState.Empty
    else -> VayaMemoryUiState.Entries(loaded.getOrThrow(), store.supportsEdit)
}

/** Whether the panel offers paid options: only once the allowance is exhausted. */
fun showPaidOptions(allowance: VayaAllowance): Boolean =
    allowance == VayaAllowance.Exhausted

/**
 * Whether Vaya may send at all. Only a known-exhausted allowance gates the input;
 * [VayaAllowance.Unknown] stays sendable.
 */
fun canSendToVaya(allowance: VayaAllowance): Boolean =
    allowance != VayaAllowance.Exhausted

/** The allowance line for the panel header, or null when there is nothing to show. */
fun allowanceText(allowance: VayaAllowance): String? = when (allowance) {
    // Unknown and Paid both return null, so the header shows no allowance line for either.
    VayaAllowance.Unknown -> null
    is VayaAllowance.Remaining ->
        Strings.vaya_allowance_remaining.replace("{count}", allowance.messages.toString())
    VayaAllowance.Exhausted -> Strings.vaya_allowance_exhausted
    VayaAllowance.Paid -> null
}

/** The line a refused or completed action should leave behind in the thread. */
fun vayaResultMessage(result: VayaResult, done: String): String = when (result) {
    // Done shows the caller's success text, and Unavailable shows the reason carried by the
    // result.
    VayaResult.Done -> done
    is VayaResult.Unavailable -> result.reason
}

/** Readable label for each mode in the setup sheet. */
fun modeLabel(mode: VayaMode): String = when (mode) {
    // This when is exhaustive with no else, so a new VayaMode constant will not compile until it
    // gets a label here. The label functions below work the same way.
    VayaMode.TALK -> Strings.vaya_mode_talk
    VayaMode.LISTEN -> Strings.vaya_mode_listen
    VayaMode.THINK -> Strings.vaya_mode_think
    VayaMode.ADVICE -> Strings.vaya_mode_advice
    VayaMode.CHEER -> Strings.vaya_mode_cheer
    VayaMode.ASK -> Strings.vaya_mode_ask
}

/** Identity labels. */
fun identityLabel(v: VayaIdentity): String = when (v) {
    VayaIdentity.WOMAN -> Strings.vaya_identity_woman
    VayaIdentity.MAN -> Strings.vaya_identity_man
    VayaIdentity.NON_BINARY -> Strings.vaya_identity_non_binary
    VayaIdentity.GENDER_NEUTRAL -> Strings.vaya_identity_neutral
    VayaIdentity.DECIDE_LATER -> Strings.vaya_identity_later
}

fun ageLabel(v: VayaAgeRange): String = when (v) {
    VayaAgeRange.YOUNG_ADULT -> Strings.vaya_age_young_adult
    VayaAgeRange.ADULT -> Strings.vaya_age_adult
    VayaAgeRange.MATURE -> Strings.vaya_age_mature
    VayaAgeRange.NO_PREFERENCE -> Strings.vaya_no_preference
}

fun relationshipLabel(v: VayaRelationship): String = when (v) {
    VayaRelationship.CLOSE_FRIEND -> Strings.vaya_rel_close_friend
    VayaRelationship.LISTENER -> Strings.vaya_rel_listener
    VayaRelationship.THOUGHT_PARTNER -> Strings.vaya_rel_thought_partner
    VayaRelationship.MENTOR -> Strings.vaya_rel_mentor
    VayaRelationship.MOTIVATOR -> Strings.vaya_rel_motivator
}

fun personalityLabel(v: VayaPersonality): String = when (v) {
    VayaPersonality.WARM -> Strings.vaya_trait_warm
    VayaPersonality.WITTY -> Strings.vaya_trait_witty
    VayaPersonality.CALM -> Strings.vaya_trait_calm
    VayaPersonality.THOUGHTFUL -> Strings.vaya_trait_thoughtful
}

fun styleLabel(v: VayaConversationStyle): String = when (v) {
    VayaConversationStyle.CASUAL -> Strings.vaya_style_casual
    // Shares vaya_balanced with VayaExpression.BALANCED, so editing that string changes both
    // labels.
    VayaConversationStyle.BALANCED -> Strings.vaya_balanced
    VayaConversationStyle.DEEP -> Strings.vaya_style_deep
}

fun expressionLabel(v: VayaExpression): String = when (v) {
    VayaExpression.LOW -> Strings.vaya_expression_low
    VayaExpression.BALANCED -> Strings.vaya_balanced
    VayaExpression.HIGH -> Strings.vaya_expression_high
}

fun memoryPrefLabel(v: VayaMemoryPreference): String = when (v) {
    VayaMemoryPreference.REMEMBER -> Strings.vaya_memory_pref_remember
    VayaMemoryPreference.ASK_FIRST -> Strings.vaya_memory_pref_ask
    VayaMemoryPreference.OFF -> Strings.vaya_memory_pref_off
}

fun offerLabel(kind: VayaOffer.Kind): String = when (kind) {
    VayaOffer.Kind.DAY_PASS -> Strings.vaya_day_pass
    VayaOffer.Kind.SUBSCRIPTION -> Strings.vaya_subscription
}
