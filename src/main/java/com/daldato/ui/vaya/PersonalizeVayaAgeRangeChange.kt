/*
 * Replaces the shared persona state with a copy carrying the chosen age range.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class PersonalizeVayaAgeRangeChange(private val state: MutableState<VayaPersona>) :
    (VayaAgeRange) -> Unit {
    override fun invoke(ageRange: VayaAgeRange) {
        state.value = state.value.copy(ageRange = ageRange)
    }
}
