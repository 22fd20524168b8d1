package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

/** Saves an inline edit with the trimmed text. */
internal class VayaMemorySaveEdit(
    private val entry: VayaMemoryEntry,
    private val text: MutableState<String>,
) : suspend (VayaMemoryStore) -> VayaResult {
    /**
     * Only outer whitespace is trimmed, so "  note " is stored as "note".
     */
    override suspend fun invoke(store: VayaMemoryStore): VayaResult =
        store.edit(entry.id, getText(text).trim())
}
