/*
 * Renders an error card in a lazy-list item from the shared error state. Its retry action reruns
 * privateGroupInfoLoad with the same client, id, error, profile and photo states that the item was
 * built with.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** An error card whose retry reloads the group info. */
private class PrivateGroupInfoErrorItem(
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val client: PrivateGroupClient,
    private val id: ConversationId,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        GroupError(privateGroupInfoError(error)) {
            // Each retry tap starts its own coroutine in scope, so the reload ends if that scope
            // is cancelled.
            scope.launch { privateGroupInfoLoad(client, id, error, profile, photo) }
        }
    }
}
