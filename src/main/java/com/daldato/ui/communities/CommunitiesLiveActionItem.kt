package com.daldato.ui.communities

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRecord
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.stringResource

/**
 * The leave control for [current]. On a successful leave the selection is
 * cleared; the result is handed back to `act` either way.
 */
private class CommunitiesLiveActionItem(
    private val client: CommunityClient,
    private val current: CommunityRecord,
    private val selected: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val notice: MutableState<String?>,
) {
    /**
     * The LazyItemScope receiver goes unused here; it only limits calling this to inside a lazy
     * list item, hence the suppression.
     */
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun LazyItemScope.invoke() {
        // Enabled only while `busy` is not set.
        TextButton(
            onClick = {
                act(scope, busy, notice) {
                    val result = client.leave(current.id)
                    // The selection is cleared only on success; a failed leave keeps the community
                    // selected.
                    if (result.isSuccess) selected.setSelected(null)
                    // The result goes back unchanged, so `act` receives both success and failure.
                    result
                }
            },
            modifier = Modifier.padding(16.dp),
            enabled = !busy.isBusy(),
        ) {
            Text(stringResource(Res.string.communities_action_leave))
        }
    }
}
