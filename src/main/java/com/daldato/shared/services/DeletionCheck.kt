package com.daldato.shared.services

private class DeletionCheck(
    private val id: String,
    private val message: GroupMessage,
) : (LocalServiceState) -> Boolean {
    override fun invoke(s: LocalServiceState): Boolean =
        s.deletions.values.all {
            !it.group ||
                it.message.value != id ||
                it.conversation.value != message.group ||
                it.originalSender != message.sender
        }
}
