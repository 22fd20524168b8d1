package com.daldato.shared.services

internal class RefreshMessageLookup(private val id: String) : (LocalServiceState) -> GroupMessage? {
    /**
     * Null when no message is stored under this id.
     */
    override fun invoke(state: LocalServiceState): GroupMessage? = state.groupMessages[id]
}
