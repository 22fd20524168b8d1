/*
 * Member action that clears the chosen member and queues a remove confirmation; the stored suspend
 * lambda calls the client only when it is invoked, and returns its Result.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember

internal class PrivateGroupInfoRemove(
    private val member: MutableState<PrivateGroupMember?>,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val person: PrivateGroupMember,
    private val confirmation: MutableState<Pair<String, suspend () -> Result<Unit>>?>,
) : () -> Unit {
    override fun invoke() {
        // Clearing member first leaves only the confirmation pending.
        setMember(member, null)
        setConfirmation(
            confirmation,
            Pair(
                GroupWords.remove,
                suspend {
                    // Client, id and person are captured at construction, so this person is
                    // removed even if member state changes later.
                    PrivateGroupInfoRemoveAction(
                        client = client,
                        id = id,
                        person = person,
                    )
                },
            ),
        )
    }
}
