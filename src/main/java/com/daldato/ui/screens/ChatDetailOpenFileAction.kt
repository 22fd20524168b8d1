/*
 * Fetches one message's attachment and passes it to the platform file saver. A failed fetch or a
 * failed save shows the same open-failed notice. run() only clears directBusy, so the caller sets
 * it before starting.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.MessageId
import com.daldato.ui.groups.GroupPlatformFiles
import com.daldato.ui.localization.Strings
import com.daldato.ui.viewmodel.ChatDetailViewModel

class ChatDetailOpenFileAction(
    private val direct: DirectFileClient,
    private val message: MessageId,
    private val platformFiles: GroupPlatformFiles,
    private val vm: ChatDetailViewModel,
    private val directBusy: MutableState<Boolean>,
) {
    suspend fun run() {
        val opened = direct.attachment(message)
        if (opened.isSuccess) platformFiles.save(opened.getOrThrow()) { result ->
            if (result.isFailure) {
                vm.showNotice(Strings.attachment_open_failed)
            }
        }
        // Exactly one of this and the success branch runs, so a failed fetch never reaches save.
        if (opened.isFailure) {
            vm.showNotice(Strings.attachment_open_failed)
        }
        setDirectBusy(directBusy, false)
    }
}
