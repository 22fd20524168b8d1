/*
 * Sends the current newName value to the client as the conversation's name, failing with
 * IllegalStateException without a client.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient

internal suspend fun PrivateGroupInfoRenameAction(
    client: PrivateGroupClient?,
    id: ConversationId,
    newName: MutableState<String>,
): Result<Unit> {
    val c = client
    if (c != null) {
        // Trimming means "  Team " is sent as "Team".
        return c.rename(id, getNewName(newName).trim())
    } else {
        return Result.failure(IllegalStateException())
    }
}
