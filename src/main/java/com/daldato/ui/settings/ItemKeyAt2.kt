/*
 * Resolves an index to the key computed for the item there.
 */
package com.daldato.ui.settings

internal class ItemKeyAt2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
