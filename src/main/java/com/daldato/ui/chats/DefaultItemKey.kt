/*
 * Key selector that maps every item to null.
 */
package com.daldato.ui.chats

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
