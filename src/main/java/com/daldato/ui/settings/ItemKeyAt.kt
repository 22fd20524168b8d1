package com.daldato.ui.settings

/** Maps a lazy list index to the key of the item at that index. */
internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * index must be within items; key must give a non-null value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
