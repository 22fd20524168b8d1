/*
 * Wraps goBack as a no-argument function, passing the stored scope, client, conversation id and
 * back callback on each call.
 */
package com.daldato.ui.groups

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import kotlinx.coroutines.CoroutineScope

internal class GoBackAction(
    private val scope: CoroutineScope,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() = goBack(scope, client, id, onBack)
}
