/*
 * Handles the result of a file pick. A picked file is uploaded to the conversation on directScope
 * while directBusy is true. A failed pick or a failed upload shows the send-failed notice.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.ui.localization.Strings
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChatDetailPickFileCallback(
    private val directScope: CoroutineScope,
    private val directBusy: MutableState<Boolean>,
    private val direct: DirectFileClient,
    private val directId: ConversationId,
    private val vm: ChatDetailViewModel,
) : (Result<GroupPickedFile>) -> Unit {
    override fun invoke(result: Result<GroupPickedFile>) {
        if (result.isSuccess) {
            val file = result.getOrThrow()
            // Busy is raised before launching, so it is already set before the coroutine starts
            // running.
            setDirectBusy(directBusy, true)
            directScope.launch {
                try {
                    // The finally block runs whether attach returns, throws or is cancelled, so
                    // the bytes are zeroed and busy is cleared in each case.
                    val sent = direct.attach(directId, file)
                    if (sent.isFailure) {
                        vm.showNotice(Strings.attachment_send_failed)
                    }
                }
                finally {
                    // Wipe the picked file's bytes once the upload is done
                    file.bytes.fill(0)
                    setDirectBusy(directBusy, false)
                }
            }
        }
        if (result.isFailure) {
            vm.showNotice(Strings.attachment_send_failed)
        }
    }
}
