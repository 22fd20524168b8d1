/*
 * Replaces the shared persona with a copy using the chosen memory preference; other fields stay.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class PersonalizeVayaMemoryChange(private val state: MutableState<VayaPersona>) :
    (VayaMemoryPreference) -> Unit {
    override fun invoke(memory: VayaMemoryPreference) {
        state.value = state.value.copy(memory = memory)
    }
}
