/*
 * Suspending singleton that fails every group-context request by throwing.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId

internal object UnavailableGroupContext : suspend (ConversationId, DeviceId, DeviceId) -> Unit {
    /**
     * No argument lets the call complete normally, so every caller receives SecurityException.
     */
    override suspend fun invoke(
        conversation: ConversationId,
        sender: DeviceId,
        recipient: DeviceId,
    ): Unit = throw SecurityException("Group context unavailable")
}
