package com.daldato.shared.services

internal class SendPreviousLookup(private val id: String) : (LocalServiceState) -> GroupMessage? {
    /**
     * Null means no earlier message exists under this id.
     */
    override fun invoke(state: LocalServiceState): GroupMessage? = state.groupMessages[id]
}
