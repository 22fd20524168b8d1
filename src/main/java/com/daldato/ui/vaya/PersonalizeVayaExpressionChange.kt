/*
 * Swaps the shared persona for a copy with the chosen expression, leaving other fields unchanged.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class PersonalizeVayaExpressionChange(private val state: MutableState<VayaPersona>) :
    (VayaExpression) -> Unit {
    override fun invoke(expression: VayaExpression) {
        state.value = state.value.copy(expression = expression)
    }
}
