/*
 * Adapts an item-based content-type function to an index-based one over items.
 */
package com.daldato.ui.chats

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
