/*
 * Flips one message's membership in a shared id list: the id is removed if present, otherwise
 * appended.
 */
package com.daldato.ui.chats

internal class MessageSelectionToggle(
    private val selected: MutableList<com.daldato.shared.domain.MessageId>,
    private val message: MessageUi,
) : () -> Unit {
    override fun invoke() {
        // The contains check means this toggle never adds the same id twice.
        if (selected.contains(message.id)) selected.remove(message.id) else selected.add(message.id)
    }
}
