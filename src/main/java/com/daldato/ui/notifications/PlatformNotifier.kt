package com.daldato.ui.notifications

import com.daldato.shared.domain.ConversationId

/**
 * The clear methods take the same conversation or room that posted.
 */
interface PlatformNotifier {
    fun message(conversation: ConversationId, title: String, body: String)
    fun incomingCall(room: String, caller: String, video: Boolean)
    fun clearMessages(conversation: ConversationId)
    fun clearCall(room: String)
}
