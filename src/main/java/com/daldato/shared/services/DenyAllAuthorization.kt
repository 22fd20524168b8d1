/*
 * Singleton authorization check that answers false for every conversation, sender and recipient.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId

internal object DenyAllAuthorization : (ConversationId, DeviceId, DeviceId) -> Boolean {
    /**
     * Arguments are ignored, so no input yields true.
     */
    override fun invoke(
        conversation: ConversationId,
        sender: DeviceId,
        recipient: DeviceId,
    ): Boolean = false
}
