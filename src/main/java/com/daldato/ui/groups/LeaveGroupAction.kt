/*
 * Guards leaving a private group. When invoked, it either shows an error that an admin must be
 * chosen first, or it queues a confirmation whose suspend action asks the client to leave the
 * conversation.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.ui.localization.Strings

internal class LeaveGroupAction(private val current: PrivateGroupProfile, private val error: MutableState<String?>, private val client: PrivateGroupClient?, private val id: ConversationId, private val confirmation: MutableState<Pair<String, suspend () -> Result<Unit>>?>) : (() -> Unit) {
    /** Executes leave group. */
    override operator fun invoke() {
        // An owner may only leave a group with other members once another admin exists.
        if (current.members.size > 1 && current.members.any { it.owner && it.user == current.viewer } && current.members.none { it.admin && it.user != current.viewer }) {
            // For example, an owner with one ordinary member gets this error, while an owner alone
            // passes because the member count is 1.
            setErrorState(error, GroupWords.chooseAdmin)
            return
        }
        // The pair holds the prompt and the deferred leave call; with no client, that call returns
        // a failed Result.
        setConfirmation(confirmation, Strings.leave_group to suspend { client?.leave(id) ?: Result.failure(IllegalStateException()) })
    }
}
