/*
 * Member action that clears the chosen member and queues a confirmation labelled by the person's
 * admin flag. Its suspend lambda runs the toggle action only when invoked.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember

internal class PrivateGroupInfoToggleAdmin(
    private val person: PrivateGroupMember,
    private val member: MutableState<PrivateGroupMember?>,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val confirmation: MutableState<Pair<String, suspend () -> Result<Unit>>?>,
) : () -> Unit {
    override fun invoke() {
        setMember(member, null)
        // An admin gets the demote label and a non-admin gets promote, read from person as
        // captured at construction, so a later flag change does not relabel it.
        setConfirmation(
            confirmation,
            Pair(
                if (person.admin) GroupWords.demote else GroupWords.promote,
                suspend {
                    PrivateGroupInfoToggleAdminAction(
                        client = client,
                        id = id,
                        person = person,
                    )
                },
            ),
        )
    }
}
