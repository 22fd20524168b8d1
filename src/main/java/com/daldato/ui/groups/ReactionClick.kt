/*
 * Click handler that clears the reacting message state and then sends one emoji reaction for a
 * message in a coroutine, showing the failed notice if the request fails.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReactionClick(
    private val scope: CoroutineScope,
    private val reacting: MutableState<MessageId?>,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val message: MessageId,
    private val emoji: String,
    private val vm: ChatDetailViewModel,
) : () -> Unit {
    override fun invoke() {
        // The state is cleared before launching, so it resets at once, even when the client is
        // null or the request later fails.
        reacting.value = null
        scope.launch {
            val g = client ?: return@launch
            // Success needs no follow-up here; only a failure shows a notice.
            g.react(id, message, emoji).onFailure { vm.showNotice(GroupWords.failed) }
        }
    }
}
