/*
 * Adapts a per-item content-type function into one looked up by list index.
 */
package com.daldato.ui.groups

class PrivateGroupItemContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
