/*
 * Lists the store's memory entries in a sheet and lets the user edit one, forget one or forget
 * them all. The entries are loaded through produceState, keyed on the store and a reload counter,
 * and memoryUiState turns the result into the state the sheet draws. Every change goes through
 * memoryAct, which writes the outcome into the shared message and then bumps the counter, so the
 * list is read again. VayaMemoryEntryItem draws one row, and the editing state decides whether
 * that row shows its text or the inline editor.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The memory sheet: what Vaya remembers, to edit, forget one by one or forget all at once. */
@Composable
internal fun VayaMemory(memory: VayaMemoryStore?, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Its value is one of produceState's keys, so adding one to it is enough to run entries()
    // again.
    val reload = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf<VayaMemoryEntry?>(null) }
    val confirmAll = remember { mutableStateOf(false) }
    // Read again after every change the sheet makes.
    val loaded by produceState<Result<List<VayaMemoryEntry>>?>(null, memory, reload.value) { value = memory?.entries() }
    val state = memoryUiState(memory, loaded)
    LocalSheetPresenter.current.Sheet(Strings.vaya_manage_memory, onDismiss) {
        Text(Strings.vaya_memory_explainer, style = MaterialTheme.typography.bodySmall)
        // Holds the outcome text of the last action and stays until the next action replaces it.
        message.value?.let { Text(it) }
        when (state) {
            VayaMemoryUiState.Loading -> LinearProgressIndicator(Modifier.fillMaxWidth())
            VayaMemoryUiState.Empty -> Text(Strings.vaya_memory_empty)
            VayaMemoryUiState.Unavailable -> Text(Strings.vaya_memory_unavailable)
            is VayaMemoryUiState.Failure -> Text(state.message, color = MaterialTheme.colorScheme.error)
            is VayaMemoryUiState.Entries -> memory?.let { store ->
                LazyColumn(Modifier.heightIn(max = 400.dp), content = VayaMemoryEntriesLazyList(state, editing, store, scope, message, reload))
                // The button is inside the Entries branch, so it shows only when there are entries
                // and a store.
                TextButton(onClick = VayaMemoryConfirmAllClick(confirmAll)) { Text(Strings.vaya_forget_everything) }
            }
        }
    }
    // The dialog is shown only while confirmAll is set and a store exists; its dismiss callback
    // clears confirmAll.
    if (confirmAll.value && memory != null) {
        ConfirmDialog(Strings.vaya_delete_memory, Strings.vaya_delete_memory_confirm, Strings.vaya_forget_everything, {
            // Forget-all goes through memoryAct like every other change, so the message is updated
            // and the list reloads; vaya_memory_cleared is the text given for success.
            memoryAct(memory, scope, message, reload, VayaMemoryForgetAll(), Strings.vaya_memory_cleared)
        }, { setConfirmAll(confirmAll, value = false) })
    }
}

/** The row of entry [index]: its text with edit and forget, or the inline editor while it is edited. */
internal class VayaMemoryEntryItem(
    private val entries: List<VayaMemoryEntry>,
    private val state: VayaMemoryUiState,
    private val editing: MutableState<VayaMemoryEntry?>,
    private val memory: VayaMemoryStore,
    private val scope: CoroutineScope,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) {
    /**
     * Draws the row at index, which must lie within entries; the entry that editing holds shows
     * the editor in place of the text.
     */
    @Composable
    operator fun invoke(index: Int) {
        val entry = entries[index]
        // Compared with ==, so the row whose entry equals the one being edited switches to the
        // editor.
        if (editing.value == entry) {
            // Keyed on the entry, so the draft starts from the saved text and resets whenever a
            // different entry is edited.
            val text = remember(entry) { mutableStateOf(entry.text) }
            OutlinedTextField(getText(text), VayaMemoryTextLimit(text), Modifier.fillMaxWidth())
            Row {
                TextButton(onClick = VayaMemoryCloseEditor(editing)) { Text(Strings.cancel) }
                TextButton(onClick = VayaMemorySaveClick(entry, text, memory, scope, message, reload, editing)) { Text(Strings.save) }
            }
            // Returning here keeps the plain row from drawing under the editor.
            return
        }
        ListItem(
            headlineContent = { Text(entry.text) },
            trailingContent = {
                Row {
                    // The cast expects an Entries state; any other state would throw a
                    // ClassCastException here.
                    if ((state as VayaMemoryUiState.Entries).canEdit) {
                        TextButton(onClick = { setEditing(editing, value = entry) }) { Text(Strings.edit) }
                    }
                    // Forgets just this entry by id, and memoryAct reloads the list and shows
                    // vaya_forgotten on success.
                    TextButton(onClick = { memoryAct(memory, scope, message, reload, { it.forget(entry.id) }, Strings.vaya_forgotten) }) {
                        Text(Strings.vaya_forget_this)
                    }
                }
            },
        )
    }
}

/** Runs [action] on [memory] in [scope], leaves its outcome in [message] and reloads the list. */
internal fun memoryAct(
    memory: VayaMemoryStore,
    scope: CoroutineScope,
    message: MutableState<String?>,
    reload: MutableState<Int>,
    action: suspend (VayaMemoryStore) -> VayaResult,
    successMessage: String,
) {
    // The message is set before the counter is bumped, and the bump happens whatever the result,
    // so the list is read again even after a failure.
    scope.launch {
        message.value = vayaResultMessage(action(memory), successMessage)
        reload.value += 1
    }
}

internal fun setEditing(editing: MutableState<VayaMemoryEntry?>, value: VayaMemoryEntry?) { editing.value = value }

internal fun setConfirmAll(confirmAll: MutableState<Boolean>, value: Boolean) { confirmAll.value = value }

internal fun getText(text: MutableState<String>): String = text.value

internal fun setText(text: MutableState<String>, value: String) { text.value = value }
