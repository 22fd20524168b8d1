package com.daldato.shared.services

/**
 * Restored text keyed by message id; null when nothing was restored.
 */
internal class RestoredMessageLookup(val request: MessageDeletionService.Request) : (LocalServiceState) -> RestoredMessageText? {
    override fun invoke(it: LocalServiceState): RestoredMessageText? = it.restoredMessages[request.message.value]
}
