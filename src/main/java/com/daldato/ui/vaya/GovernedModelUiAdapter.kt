package com.daldato.ui.vaya

import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelPersona
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.toAccountLanguage
import com.daldato.ui.onboarding.toAppLanguage

/**
 * Enums cross as their names; a null language falls back to English.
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
 * valueOf throws IllegalArgumentException for any name these UI enums lack, so both sides' names
 * must match.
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
 * A null reason, or any failure not listed, maps to the unavailable text.
 */
fun vayaFailureText(reason: ModelFailure?): String = when (reason) {
  ModelFailure.INVALID_REQUEST -> Strings.vaya_reply_declined
  ModelFailure.TIMEOUT, ModelFailure.PROVIDER_FAILURE,
  ModelFailure.RETRY_EXHAUSTED, ModelFailure.ALREADY_PROCESSED -> Strings.vaya_reply_failed
  ModelFailure.CAPACITY, ModelFailure.IN_PROGRESS -> Strings.vaya_reply_busy
  else -> Strings.vaya_reply_unavailable
}
