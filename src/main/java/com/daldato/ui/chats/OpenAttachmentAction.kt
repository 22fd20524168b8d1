/*
 * Binds one message's id to an attachment callback, producing a no-argument action.
 */
package com.daldato.ui.chats

internal class OpenAttachmentAction(
    private val action: ((com.daldato.shared.domain.MessageId) -> Unit),
    private val message: MessageUi,
) : () -> Unit {
    override fun invoke() {
        action(message.id)
    }
}
