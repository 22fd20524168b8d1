/*
 * Toggles one personality trait in the shared persona's set of traits.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class PersonalizeVayaPersonalityToggle(private val state: MutableState<VayaPersona>) :
    (VayaPersonality) -> Unit {
    override fun invoke(t: VayaPersonality) {
        val set = if (t in state.value.personality) state.value.personality - t else state.value.personality + t
        // An empty result is dropped, so deselecting the last remaining trait leaves the state
        // unchanged.
        if (set.isNotEmpty()) state.value = state.value.copy(personality = set)
    }
}
