package com.daldato.ui.vaya

/** The memory operations. */
interface VayaMemoryStore {
    /**
     * A failed read must come back as a failure, not an empty list, because memoryUiState shows
     * the two differently.
     */
    suspend fun entries(): Result<List<VayaMemoryEntry>>
    suspend fun remember(text: String): VayaResult
    /** False means this store has no edit to offer. */
    val supportsEdit: Boolean
    suspend fun edit(id: String, text: String): VayaResult
    suspend fun forget(id: String): VayaResult
    suspend fun forgetAll(): VayaResult
    /** The "forget this message" path, keyed by the message text. */
    suspend fun forgetMessage(text: String): VayaResult
}
