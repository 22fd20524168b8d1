/*
 * Draws one join request row of a lazy list, chosen by index. The row shows the subgroup name, a
 * fixed "Requested to join" label and an approve button. SubgroupNameText and ApproveButton are
 * built per request and invoked at once inside their slots. The button gets the shared busy and
 * notice states together with the client and coroutine scope.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import kotlinx.coroutines.CoroutineScope

internal class RequestItemContent(
    private val items: List<CommunityJoinRequest>,
    private val current: CommunityRecord,
    private val busy: MutableState<Boolean>,
    private val client: CommunityClient,
    private val coroutineScope: CoroutineScope,
    private val notice: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // i must be a valid index into items. The caller meets this by passing count = items.size
        // for this same list.
        val request = items[i]
        ListItem(
            headlineContent = {
                SubgroupNameText(
                    current = current,
                    request = request,
                )()
            },
            supportingContent = { Text("Requested to join") },
            trailingContent = {
                ApproveButton(
                    busy = busy,
                    client = client,
                    current = current,
                    request = request,
                    scope = coroutineScope,
                    notice = notice,
                )()
            },
        )
    }
}
