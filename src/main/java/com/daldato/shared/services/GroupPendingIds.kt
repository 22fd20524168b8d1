package com.daldato.shared.services

private object GroupPendingIds : (LocalServiceState) -> List<String> {
    /**
     * A copied list; later changes to groupPending don't affect it.
     */
    override fun invoke(it: LocalServiceState) = it.groupPending.keys.toList()
}
