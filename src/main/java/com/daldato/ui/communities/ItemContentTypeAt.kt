/*
 * Adapts a per-item content type function to the index form that lazy lists take.
 */
package com.daldato.ui.communities

internal class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
