package com.daldato.shared.services

private class RemovePendingCreation(private val fingerprint: String) : (LocalServiceState) -> GroupSnapshot? {
    /**
     * Returns the removed snapshot, or null if none was pending under this fingerprint.
     */
    override fun invoke(it: LocalServiceState) = it.pendingGroupCreations.remove(fingerprint)
}
