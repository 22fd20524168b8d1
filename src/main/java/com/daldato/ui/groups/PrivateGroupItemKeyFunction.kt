/*
 * Adapts a per-item key function into a lookup by list index.
 */
package com.daldato.ui.groups

class PrivateGroupItemKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
