/*
 * Reloads a direct conversation's file map whenever the collected flow emits. The emitted Long is
 * ignored, so every emission, repeated values included, runs a full ChatDetailFileLoader.load into
 * directFiles.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.MessageId
import kotlinx.coroutines.flow.FlowCollector

class ChatDetailFileCollector(
    private val direct: DirectFileClient,
    private val directId: ConversationId,
    private val directFiles: MutableState<Map<MessageId, String>>,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        ChatDetailFileLoader.load(direct, directId, directFiles)
    }
}
