package com.daldato.ui.groups

// Returns null for every item, so all items share one content type.
class PrivateGroupItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * Nothing? admits only null, so no other value can be returned.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
