package com.daldato.ui.vaya

/** Erases every stored memory in one call. */
internal class VayaMemoryForgetAll : suspend (VayaMemoryStore) -> VayaResult {
    /**
     * The store's result is returned unchanged, so failures reach the caller as a VayaResult.
     */
    override suspend fun invoke(store: VayaMemoryStore): VayaResult = store.forgetAll()
}
