/*
 * Turns a per-item key function into the index lookup that lazy list keys need.
 */
package com.daldato.ui.communities

internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
