/*
 * Fills a lazy list with one row per memory entry, each drawn by a VayaMemoryEntryItem given the
 * shared editing, message and reload states, the store and the scope.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class VayaMemoryEntriesLazyList(
    private val state: VayaMemoryUiState,
    private val editing: MutableState<VayaMemoryEntry?>,
    private val memory: VayaMemoryStore,
    private val scope: CoroutineScope,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The cast fails unless state is the Entries variant, so callers must pass only a loaded
        // state.
        val entries = (state as VayaMemoryUiState.Entries).items
        // Rows are keyed by entry id, so ids must be unique within the list.
        lazyColumn.items(
            count = entries.size,
            key = { index -> entries[index].id },
            contentType = { null },
        ) { index ->
            VayaMemoryEntryItem(
                entries = entries,
                state = state,
                editing = editing,
                memory = memory,
                scope = scope,
                message = message,
                reload = reload,
            )(index)
        }
    }
}
