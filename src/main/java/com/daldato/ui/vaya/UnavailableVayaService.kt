/*
 * Fallback VayaService that never produces a reply: every call returns an unavailable result,
 * offers are empty, and the allowance stays Unknown.
 */
package com.daldato.ui.vaya

import com.daldato.ui.localization.Strings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Placeholder service that reports every feature as unavailable. */
object UnavailableVayaService : VayaService {
  /**
   * The mutable source is not kept anywhere, so this flow holds Unknown permanently.
   */
  override val allowance: StateFlow<VayaAllowance> = MutableStateFlow<VayaAllowance>(VayaAllowance.Unknown).asStateFlow()
  override suspend fun send(text: String, mode: VayaMode, temporary: Boolean, persona: VayaPersona) =
    VayaReply.Unavailable(Strings.vaya_unavailable)
  override suspend fun offers() = emptyList<VayaOffer>()
  override suspend fun purchase(offer: VayaOffer) = VayaResult.Unavailable(Strings.vaya_paid_unavailable)
  override suspend fun deleteConversation() = VayaResult.Unavailable(Strings.vaya_unavailable)
  override suspend fun savePersona(persona: VayaPersona) =
    VayaResult.Unavailable(Strings.vaya_personalize_unsaved)
}
