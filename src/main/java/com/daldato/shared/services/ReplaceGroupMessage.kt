package com.daldato.shared.services

private class ReplaceGroupMessage(
    private val target: GroupMessage,
    private val updated: GroupMessage,
) : (LocalServiceState) -> Unit {
    override fun invoke(it: LocalServiceState) {
        // Keyed by target's id, so updated lands there even if its own id differs.
        it.groupMessages[target.id] = updated
    }
}
