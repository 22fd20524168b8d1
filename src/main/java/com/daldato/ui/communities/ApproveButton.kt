/*
 * Renders an Approve text button for one join request. A click hands the shared scope, busy and
 * notice states to act, along with a block that calls client.approve with the current community's
 * id and the request. The button is disabled while busy holds true.
 */
package com.daldato.ui.communities

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import kotlinx.coroutines.CoroutineScope

internal class ApproveButton(
    private val busy: MutableState<Boolean>,
    private val client: CommunityClient,
    private val current: CommunityRecord,
    private val request: CommunityJoinRequest,
    private val scope: CoroutineScope,
    private val notice: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        // Reading busy.value during composition makes the button recompose when that state
        // changes.
        val enabled = !busy.value
        TextButton(
            onClick = { act(scope, busy, notice) { client.approve(current.id, request) } },
            enabled = enabled,
        ) {
            Text("Approve")
        }
    }
}
