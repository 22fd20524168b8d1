package com.daldato.shared.services

private class GroupMessageLookup(
    private val id: String,
) : (LocalServiceState) -> GroupMessage? {
    /**
     * Null when no message with this id is stored.
     */
    override fun invoke(it: LocalServiceState) = it.groupMessages[id]
}
