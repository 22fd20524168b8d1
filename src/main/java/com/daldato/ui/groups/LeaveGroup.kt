/*
 * Leaves the conversation through the client, then calls onBack on success or shows the
 * chooseAdmin notice on failure.
 */
package com.daldato.ui.groups

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.viewmodel.ChatDetailViewModel

internal suspend fun leaveGroup(client: PrivateGroupClient?, id: ConversationId, onBack: () -> Unit, vm: ChatDetailViewModel) {
    // A null client ends the call silently, with no navigation and no notice.
    val g = client ?: return
    g.leave(id).onSuccess { onBack() }.onFailure { vm.showNotice(GroupWords.chooseAdmin) }
}
