/*
 * Writes back a persona copy with the chosen conversation style into the shared state.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class PersonalizeVayaStyleChange(private val state: MutableState<VayaPersona>) :
    (VayaConversationStyle) -> Unit {
    override fun invoke(style: VayaConversationStyle) {
        state.value = state.value.copy(style = style)
    }
}
