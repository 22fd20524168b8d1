/*
 * Sets the shared picking state to null, so afterwards no picker row counts as busy.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal class ClearPickingAction(
    private val pickingDelegate: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        pickingDelegate.value = null
    }
}
