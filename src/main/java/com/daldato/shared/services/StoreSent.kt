package com.daldato.shared.services

internal class StoreSent(private val id: String, private val message: GroupMessage, private val wires: List<ByteArray>) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        // Message and its wires are written under the same id together.
        state.groupMessages[id] = message
        state.groupPending[id] = wires
    }
}
