/*
 * Resets state when invoked by passing false to setRestoring and an empty string to setTyped.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.MutableState

internal class BackupResetAction(
    private val restoring: MutableState<Boolean>,
    private val typed: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setRestoring(restoring, false)
        setTyped(typed, "")
    }
}
