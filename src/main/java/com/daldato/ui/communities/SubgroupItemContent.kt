/*
 * Composes one row of a lazy subgroup list, chosen by index. It reads the subgroup at i and marks
 * it a member when its group is in mine. It marks it pending when current holds a request from me
 * for that group. It also hands the row fresh OpenSubgroupAction and JoinAction callbacks, which
 * share busy and notice with the rest of the screen.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.CoroutineScope

internal class SubgroupItemContent(
    private val items: List<CommunitySubgroup>,
    private val mine: MutableState<Set<String>>,
    private val current: CommunityRecord,
    private val me: UserId,
    private val busy: MutableState<Boolean>,
    private val open: (ConversationId) -> Unit,
    private val client: CommunityClient,
    private val coroutineScope: CoroutineScope,
    private val notice: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // i must be a valid index into items, or this lookup throws.
        val subgroup = items[i]
        // New callback objects are built each time this row composes.
        SubgroupRow(
            subgroup = subgroup,
            isMember = subgroup.group in mine.value,
            isPending = current.requests.any { it.group == subgroup.group && it.user == me },
            isBusy = busy.isBusy(),
            onOpen = OpenSubgroupAction(open, subgroup),
            onJoin =
                JoinAction(
                    client = client,
                    current = current,
                    sub = subgroup,
                    scope = coroutineScope,
                    busy = busy,
                    notice = notice,
                ),
        )
    }
}
