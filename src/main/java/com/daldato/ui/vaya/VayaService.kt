/*
 * Declares the backend behind messaging, persona saving, conversation deletion and purchases;
 * every member except allowance is suspending, so callers need a coroutine.
 */
package com.daldato.ui.vaya

import kotlin.Pair
import kotlin.Result
import kotlinx.coroutines.flow.StateFlow

interface VayaService {
    /**
     * As a StateFlow, it always holds a current value that each collector receives first.
     */
    val allowance: StateFlow<VayaAllowance>
    suspend fun send(text: String, mode: VayaMode, temporary: Boolean, persona: VayaPersona): VayaReply
    /** Fails by default unless an implementation provides loading. */
    suspend fun load(): Result<Pair<VayaPersona, List<VayaLine>>> =
        Result.failure(IllegalStateException("Unavailable"))

    suspend fun savePersona(persona: VayaPersona): VayaResult
    suspend fun deleteConversation(): VayaResult
    suspend fun offers(): List<VayaOffer>
    suspend fun purchase(offer: VayaOffer): VayaResult
}
