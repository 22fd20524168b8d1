/*
 * Adapts an item-based key function to index lookups over items.
 */
package com.daldato.ui.chats

private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
