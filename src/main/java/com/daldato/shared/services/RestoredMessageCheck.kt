package com.daldato.shared.services

import com.daldato.shared.domain.MessageId

internal class RestoredMessageCheck(
    private val id: MessageId
) : (LocalServiceState) -> Boolean {
    /**
     * Looks up by the raw id value, checking only that an entry exists.
     */
    override fun invoke(it: LocalServiceState): Boolean = it.restoredMessages.containsKey(id.value)
}
