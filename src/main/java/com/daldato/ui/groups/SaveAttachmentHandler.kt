/*
 * Fetches a message's attachment through the client and hands it to the platform to save, with a
 * shared busy flag so only one save starts at a time. Every failure path shows the same failed
 * notice.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveAttachmentHandler(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val client: PrivateGroupClient?,
    private val platform: GroupPlatformFiles?,
    private val vm: ChatDetailViewModel,
) : (MessageId) -> Unit {
    override fun invoke(message: MessageId) {
        // Taps while busy are ignored; busy is set before launching so a quick second tap is also
        // rejected.
        if (busy.value) return
        busy.value = true
        scope.launch {
            // checkNotNull turns a null attachment into a failure inside mapCatching, so it
            // reaches the notice below; with no client, result is null and nothing is shown.
            val result = client?.attachment(message)?.mapCatching { checkNotNull(it) }
            result?.onSuccess { file ->
                val files = platform
                if (files == null) {
                    // Without a platform the fetched bytes are wiped, since nothing else will use
                    // them.
                    file.bytes.fill(0)
                    vm.showNotice(GroupWords.failed)
                } else {
                    files.save(file) { saved ->
                        if (saved.exceptionOrNull() != null) {
                            vm.showNotice(GroupWords.failed)
                        }
                    }
                }
            }
            if (result?.exceptionOrNull() != null) {
                vm.showNotice(GroupWords.failed)
            }
            // Busy is cleared once fetching and the save hand-off are done.
            busy.value = false
        }
    }
}
