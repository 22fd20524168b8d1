/*
 * Replaces the shared persona with a copy carrying the chosen relationship; all other fields are
 * kept.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class PersonalizeVayaRelationshipChange(private val state: MutableState<VayaPersona>) :
    (VayaRelationship) -> Unit {
    override fun invoke(relationship: VayaRelationship) {
        state.value = state.value.copy(relationship = relationship)
    }
}
