package com.daldato.shared.services

private class StoreGroupView(
    private val id: String,
    private val signed: GroupSnapshot,
) : (LocalServiceState) -> Unit {
    override fun invoke(it: LocalServiceState) {
        // Replaces any earlier view without the revision checks ValidateAndStoreGroupView applies.
        it.groupViews[id] = signed
    }
}
