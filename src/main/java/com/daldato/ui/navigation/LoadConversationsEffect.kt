/*
 * A suspending task that asks the chat list's view model to load its conversations.
 */
package com.daldato.ui.navigation

internal data class LoadConversationsEffect(
    private val screens: AndroidScreens,
) {
    suspend fun run() {
        screens.chats.loadConversations()
    }
}
