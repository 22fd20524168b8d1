package com.daldato.shared.services

internal class OldMessageLookup(private val packet: GroupPacket) : (LocalServiceState) -> GroupMessage? {
    /**
     * Null when no message is stored yet under the packet id.
     */
    override fun invoke(state: LocalServiceState): GroupMessage? = state.groupMessages[packet.id]
}
