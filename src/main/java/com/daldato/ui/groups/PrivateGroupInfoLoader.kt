/*
 * Collects a flow of Long values. On every emission it calls privateGroupInfoLoad with its fixed
 * client, id and shared states, and ignores the emitted value itself.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import kotlinx.coroutines.flow.FlowCollector

/** Reloads the group info each time the flow emits. */
private class PrivateGroupInfoLoader(
    private val client: PrivateGroupClient,
    private val id: ConversationId,
    private val error: MutableState<String?>,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
) : FlowCollector<Long> {
    /**
     * Because emit suspends until the load returns, an unbuffered upstream waits for each reload
     * to finish before it emits again.
     */
    override suspend fun emit(value: Long) {
        privateGroupInfoLoad(client, id, error, profile, photo)
    }
}
