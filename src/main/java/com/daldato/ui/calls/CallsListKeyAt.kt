package com.daldato.ui.calls

// Resolves the lazy-list key of the item at a given index.
class CallsListKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
