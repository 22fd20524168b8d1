/*
 * Renders a full-width photo button inside a lazy list item. A click asks the platform picker for
 * a file, and a picked file is handed to performGroupAction with the shared busy, error, profile
 * and photo states. The upload is wrapped as a lambda, so performGroupAction decides when it runs.
 * A failed pick instead sets the generic failure message.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile

import kotlinx.coroutines.CoroutineScope

internal class PrivateGroupInfoActionItem(
    private val platform: GroupPlatformFiles?,
    private val busy: MutableState<Boolean>,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
) {
    /** Renders the button that picks a file and hands it to the group action. */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        TextButton(
            onClick = { platform?.choose(true) { result -> result.onSuccess { file -> performGroupAction(scope, busy, error, client, id, profile, photo, { uploadPhoto(client, id, file) }) }; result.onFailure { setErrorState(error, GroupWords.failed) } } },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            enabled = !isBusy(busy) && platform != null,
            content = { Text(GroupWords.changePhoto) }
        )
    }
}
