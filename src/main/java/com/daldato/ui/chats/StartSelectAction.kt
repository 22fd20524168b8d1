/*
 * Binds one message's id to the start-select callback as a no-argument action.
 */
package com.daldato.ui.chats

internal class StartSelectAction(
    private val onStartSelect: ((com.daldato.shared.domain.MessageId) -> Unit),
    private val message: MessageUi,
) : () -> Unit {
    override fun invoke() {
        onStartSelect(message.id)
    }
}
