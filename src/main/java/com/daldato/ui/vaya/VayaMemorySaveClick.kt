/*
 * Handles the save click for an inline edit: it hands a VayaMemorySaveEdit action to memoryAct
 * with the updated-message string, then clears the editing state.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope

/** Saves an inline edit, then closes the editor. */
internal class VayaMemorySaveClick(
    private val entry: VayaMemoryEntry,
    private val text: MutableState<String>,
    private val memory: VayaMemoryStore,
    private val scope: CoroutineScope,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
    private val editing: MutableState<VayaMemoryEntry?>,
) : () -> Unit {
    override fun invoke() {
        memoryAct(
            memory = memory,
            scope = scope,
            message = message,
            reload = reload,
            action = VayaMemorySaveEdit(entry, text),
            successMessage = Strings.vaya_memory_updated,
        )
        // This runs once memoryAct returns, so the editor closes without this handler checking the
        // save result.
        setEditing(editing, value = null)
    }
}
