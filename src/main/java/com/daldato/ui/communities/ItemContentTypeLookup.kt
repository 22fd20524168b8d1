/*
 * Fetches items[index] and returns contentType of it; a bad index throws.
 */
package com.daldato.ui.communities

class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) {
	public operator fun invoke(index: Int): Any? = contentType(items[index])
}
