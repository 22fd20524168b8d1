/*
 * Asks the client to remove the member's user from the conversation, or fails with
 * IllegalStateException when client is null.
 */
package com.daldato.ui.groups

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember

internal suspend fun PrivateGroupInfoRemoveAction(
    client: PrivateGroupClient?,
    id: ConversationId,
    person: PrivateGroupMember,
): Result<Unit> {
    val c = client
    if (c != null) {
        return c.remove(id, person.user)
    } else {
        return Result.failure(IllegalStateException())
    }
}
