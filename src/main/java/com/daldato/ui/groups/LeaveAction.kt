/*
 * No-argument function that calls setLeaving with true on the leaving state.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class LeaveAction(
    private val leaving: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setLeaving(leaving, true)
}
