/*
 * Save callback for the group name that hands PrivateGroupInfoActionEffect the shared scope, busy,
 * error, profile and photo states together with a rename request. It also passes a stop-editing
 * callback in the setProfile slot. All of these states are owned by the caller and shared with the
 * other group-info callbacks.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import kotlinx.coroutines.CoroutineScope

internal class PrivateGroupInfoSaveName(
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val newName: MutableState<String>,
    private val editing: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
) : () -> Unit {
    override fun invoke() {
        // The request lambda reads newName only when it runs, so the saved name is the value at
        // that moment, not at construction; edit mode closes only when the effect calls
        // setProfile.
        PrivateGroupInfoActionEffect(
            scope = scope,
            busy = busy,
            error = error,
            client = client,
            id = id,
            profile = profile,
            photo = photo,
            request = {
                PrivateGroupInfoRenameAction(
                    client = client,
                    id = id,
                    newName = newName,
                )
            },
            setProfile = PrivateGroupInfoStopEditing(editing = editing),
        )
    }
}
