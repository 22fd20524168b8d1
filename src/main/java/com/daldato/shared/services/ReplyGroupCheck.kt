package com.daldato.shared.services

internal class ReplyGroupCheck(private val replyTo: String, private val group: String) : (LocalServiceState) -> Boolean {
    /**
     * False when the replied-to message is unknown or in another group.
     */
    override fun invoke(state: LocalServiceState): Boolean = state.groupMessages[replyTo]?.group == group
}
