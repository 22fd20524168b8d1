package com.daldato.shared.services

import com.daldato.shared.domain.MessageId

internal class QuietRestoredTextLookup(
    private val id: MessageId
) : (LocalServiceState) -> RestoredMessageText? {
    /**
     * Looks up by the raw id value; null when nothing was restored.
     */
    override fun invoke(it: LocalServiceState): RestoredMessageText? = it.restoredMessages[id.value]
}
