/*
 * Raises the shared confirmAll flag through setConfirmAll; nothing here sets it back to false.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

/** Shows the erase-all confirmation dialog. */
internal class VayaMemoryConfirmAllClick(private val confirmAll: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setConfirmAll(confirmAll, value = true)
}
