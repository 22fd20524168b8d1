package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

/**
 * A callable that opens the menu by setting the shared state to true.
 */
private class OpenMenu(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { menuOpen.value = true }
}
