package com.daldato.ui.chats

/** contentType for LazyList items; every item uses the default null type. */
class MessageItemType(
    private val items: List<com.daldato.ui.chats.MessageUi>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Still indexes items, so an out-of-range index throws as with keys.
        items[i]
        return null
    }
}
