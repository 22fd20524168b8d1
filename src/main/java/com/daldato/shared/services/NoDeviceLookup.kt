/*
 * Singleton device lookup that reports no devices for any conversation.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId

internal object NoDeviceLookup : (ConversationId) -> List<DeviceId> {
    /**
     * The result is always empty, never null.
     */
    override fun invoke(conversation: ConversationId): List<DeviceId> = emptyList()
}
