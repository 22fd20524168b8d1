package com.daldato.ui.viewmodel

import com.daldato.shared.domain.ConversationId

/** Session-scoped in-memory draft buffer. Never writes to persistent storage. */
object SessionDraftMemory {
    private val drafts = HashMap<ConversationId, String>()

    @Synchronized
    fun get(id: ConversationId): String? = drafts[id]

    @Synchronized
    fun put(id: ConversationId, text: String) {
        // Empty text removes the entry, so get returns null rather than "".
        if (text.isEmpty()) drafts.remove(id) else drafts[id] = text
    }

    /**
     * Clears every in-memory draft, including unrelated active drafts.
     */
    @Synchronized
    internal fun clearForProcessEnd() {
        drafts.clear()
    }
}
