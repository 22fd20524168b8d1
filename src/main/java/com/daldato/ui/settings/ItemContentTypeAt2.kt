/*
 * Resolves an index to contentType applied to the item at that index.
 */
package com.daldato.ui.settings

internal class ItemContentTypeAt2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
