package com.daldato.shared.services

private class CachedGroupLookup(
    private val id: String,
) : (LocalServiceState) -> GroupSnapshot? {
    /**
     * Null until a view of this group has been stored.
     */
    override fun invoke(it: LocalServiceState) = it.groupViews[id]
}
