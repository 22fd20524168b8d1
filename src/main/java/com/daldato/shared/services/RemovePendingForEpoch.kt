package com.daldato.shared.services

private class RemovePendingForEpoch(
    private val id: String,
    private val old: GroupSnapshot,
) : (LocalServiceState) -> Unit {
    /**
     * Drops pending entries for this group's messages still tagged with the old snapshot's epoch.
     */
    override fun invoke(s: LocalServiceState) =
        s.groupMessages.values
            .filter { it.group == id && it.epoch == old.epoch }
            .forEach { s.groupPending.remove(it.id) }
}
