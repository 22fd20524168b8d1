package com.daldato.ui.vaya

import com.daldato.shared.domain.SelfMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Self-chat presentation over shared self messages. Messages starting with http:// or https://
 * are shown as links, everything else as text; no attachments are supported.
 */
class SharedSelfChatAdapter(
    entries: StateFlow<List<SelfMessage>>,
    scope: CoroutineScope,
    private val sendText: suspend (String) -> Result<Unit>,
) : SelfChat {
    /**
     * Collected eagerly from construction; items reads empty until the first mapping arrives.
     */
    override val items = entries.map { messages ->
        messages.map {
            SelfChatItem(
                it.id,
                if (it.text.startsWith("https://") || it.text.startsWith("http://")) SelfItemKind.LINK else SelfItemKind.TEXT,
                it.text
            )
        }
    }.stateIn(scope, SharingStarted.Eagerly, emptyList())
    override val supportedAttachments = emptySet<SelfItemKind>()
    /**
     * Every failure maps to one fixed message and the exception is dropped.
     */
    override suspend fun send(text: String) =
        sendText(text).fold({ VayaResult.Done }, { VayaResult.Unavailable("Self-chat storage unavailable") })
}
