package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

/**
 * Counterpart of OpenMenu: writing false closes the menu through the shared state.
 */
private class CloseMenu(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { menuOpen.value = false }
}
