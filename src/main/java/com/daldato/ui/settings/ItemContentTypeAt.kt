package com.daldato.ui.settings

/** Maps a lazy list index to the content type of the item at that index. */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must be within items; contentType may return null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
