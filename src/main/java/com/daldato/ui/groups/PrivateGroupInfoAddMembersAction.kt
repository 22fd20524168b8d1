/*
 * Sends the selected user ids to the client as new group members, or returns a failed Result with
 * IllegalStateException when there is no client.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.UserId

internal suspend fun PrivateGroupInfoAddMembersAction(
    client: PrivateGroupClient?,
    id: ConversationId,
    selected: MutableState<List<String>>,
): Result<Unit> {
    val c = client
    if (c != null) {
        // Converting to a set drops duplicates, so a selection of a, a, b adds two users.
        return c.add(id, getSelected(selected).map(::UserId).toSet())
    } else {
        return Result.failure(IllegalStateException())
    }
}
