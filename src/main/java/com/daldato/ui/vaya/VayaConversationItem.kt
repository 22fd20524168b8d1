/*
 * Renders one session line by its index as a bubble with the persona's name, and writes any
 * message from the bubble into the shared notice state.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.VayaConversationItem(
    index: Int,
    persona: VayaPersona,
    memory: VayaMemoryStore?,
    notice: MutableState<String?>,
) {
    val line = VayaSession.lines[index]
    // Temporary sessions pass a null store, so the bubble gets no memory access.
    VayaBubble(
        line,
        persona.displayName,
        if (VayaSession.temporary) null else memory,
        { notice.value = it },
    )
}
