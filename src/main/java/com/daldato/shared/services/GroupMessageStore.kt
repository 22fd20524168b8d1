package com.daldato.shared.services

internal class GroupMessageStore(
    private val packet: GroupPacket,
    private val message: GroupMessage,
) : (LocalServiceState) -> Unit {
    /**
     * Overwrites any message already stored under the same packet id.
     */
    override fun invoke(state: LocalServiceState) { state.groupMessages[packet.id] = message }
}
