package com.daldato.ui.calls

import com.daldato.shared.domain.ConversationId

/**
 * What a dialed number leads to.
 */
sealed interface DialDecision {
    /** An in-app audio or video call to a registered user. */
    data class AppCall(val target: CallTarget, val video: Boolean) : DialDecision

    /** Open the existing chat with a registered user. */
    data class OpenChat(val conversation: ConversationId) : DialDecision

    /** A message to show instead of placing a call. */
    data class Notice(val text: String) : DialDecision
}
