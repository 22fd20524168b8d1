package com.daldato.shared.services

private class ReplyTargetLookup(
    private val message: GroupMessage,
) : (LocalServiceState) -> GroupMessage? {
    /**
     * Null when no stored message has this message's replyTo id.
     */
    override fun invoke(it: LocalServiceState) = it.groupMessages[message.replyTo]
}
