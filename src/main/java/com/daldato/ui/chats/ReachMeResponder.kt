/*
 * Binds a message's id to a two-argument respond callback, so callers pass only the chosen
 * ReachMeResponse.
 */
package com.daldato.ui.chats

internal class ReachMeResponder(
    private val onRespond: ((com.daldato.shared.domain.MessageId, ReachMeResponse) -> Unit),
    private val message: MessageUi,
) : (ReachMeResponse) -> Unit {
    override fun invoke(response: ReachMeResponse) {
        onRespond(message.id, response)
    }
}
