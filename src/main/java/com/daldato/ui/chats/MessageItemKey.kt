/*
 * Turns a key function of index and message into an index-only lambda by looking up items[i] and
 * passing both.
 */
package com.daldato.ui.chats

/** key for LazyList items. */
class MessageItemKey(
    private val key: ((Int, com.daldato.ui.chats.MessageUi) -> Any),
    private val items: List<com.daldato.ui.chats.MessageUi>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
