/*
 * Draws the header of the group or chat info list: the avatar, the title, a member count for
 * groups only, and a row of call buttons. None of the buttons starts a call. Each one sends the
 * calls-unavailable message to the onUnavailable callback that the caller supplies. The class is a
 * composable lambda with a LazyItemScope receiver, so it can be passed as a list item body. It
 * ignores that scope and reads only the GroupInfoState it was built with.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.ui.components.Avatar
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

private class GroupInfoContentLazyItem(
    private val state: GroupInfoState,
    private val onUnavailable: (String) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Avatar(state.title, null, 88.dp, state.isGroup)
            Spacer(Modifier.height(12.dp))
            Text(state.title, style = MaterialTheme.typography.headlineSmall)
            // The count line appears only for groups. The "{count}" placeholder is filled with
            // members.size, so a group of 5 members shows 5 in that spot.
            if (state.isGroup) Text(
                Strings.members_count.replace("{count}", "${state.members.size}"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The click sends the shared calls-unavailable message to the caller instead of
                // opening a call screen.
                FilledTonalButton(onClick = { onUnavailable(Strings.calls_unavailable) }) {
                    SaatvaIcon(AppIcon.Calls, null)
                    Spacer(Modifier.width(6.dp))
                    // The label switches between group call and audio call on the same isGroup
                    // flag that controls the count line.
                    Text(if (state.isGroup) Strings.group_call else Strings.audio_call)
                }
                FilledTonalButton(onClick = { onUnavailable(Strings.calls_unavailable) }) {
                }
            }
        }
    }
}
