/*
 * Lets the user pick a file or image through the platform picker and uploads it to the
 * conversation, using the shared busy flag to block overlapping uploads. The picker result arrives
 * in a callback, and the upload then runs in the given coroutine scope.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FileChooser(
    private val platform: GroupPlatformFiles?,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val vm: ChatDetailViewModel,
) : (Boolean) -> Unit {
    override fun invoke(images: Boolean) {
        // A second tap while an upload is running is dropped.
        if (busy.value) return
        val files = platform ?: return
        files.choose(images) { prepared ->
            prepared.onSuccess { file ->
                busy.value = true
                scope.launch {
                    try {
                        // With no client, sent is null and no failure notice is shown.
                        val sent = client?.attach(id, file)
                        if (sent?.exceptionOrNull() != null) {
                            vm.showNotice(GroupWords.failed)
                        }
                    } finally {
                        // Wiping the bytes and clearing busy in finally runs whether the upload
                        // succeeded, failed or threw.
                        file.bytes.fill(0)
                        busy.value = false
                    }
                }
            }
            // A picker failure shows a notice without ever setting busy.
            if (prepared.exceptionOrNull() != null) {
                vm.showNotice(GroupWords.failed)
            }
        }
    }
}
