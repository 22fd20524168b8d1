/*
 * Serves as a flow collector that treats each emitted Long only as a trigger: every emission
 * reruns loadConversation with the same client, conversation id and state holders, which refresh
 * the group profile, photo, photo version and file map.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationLoadCollector(
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val group: MutableState<PrivateGroupProfile?>,
    private val photoVersion: MutableState<String?>,
    private val photo: MutableState<ByteArray?>,
    private val files: MutableState<Map<MessageId, String>>,
) : FlowCollector<Long> {
    /**
     * The emitted value is ignored, so repeated or equal values each cause a full reload.
     */
    override suspend fun emit(value: Long) = loadConversation(
        client, id, group, photoVersion, photo, files,
    )
}
