/*
 * No-argument callback that hands the shared scope, busy and notice states to act. It passes a
 * block that calls client.requestJoin with the current community's id and this subgroup's group.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import kotlinx.coroutines.CoroutineScope

internal class JoinAction(
    private val client: CommunityClient,
    private val current: CommunityRecord,
    private val sub: CommunitySubgroup,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val notice: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        act(scope, busy, notice) { client.requestJoin(current.id, sub.group) }
    }
}
