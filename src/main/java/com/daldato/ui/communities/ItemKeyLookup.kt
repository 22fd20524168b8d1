/*
 * Fetches items[index] and returns key of it; a bad index throws.
 */
package com.daldato.ui.communities

class ItemKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) {
	public operator fun invoke(index: Int): Any = key(items[index])
}
