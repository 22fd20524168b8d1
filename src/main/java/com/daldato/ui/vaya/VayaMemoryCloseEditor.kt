package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

/** Cancels an edit, closing the editor without saving. */
internal class VayaMemoryCloseEditor(private val editing: MutableState<VayaMemoryEntry?>) : () -> Unit {
    /**
     * Null means no entry is being edited, and nothing reaches the store.
     */
    override fun invoke() = setEditing(editing, value = null)
}
