/*
 * Renders each action as a clickable list row in a column padded above the navigation bar, adding
 * a supporting line and leading icon only when the action has them; a click passes the action and
 * the shared open state to ActionClick.
 */
package com.daldato.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.ActionHostContent(
    actions: List<UiAction>,
    open: MutableState<Boolean>,
) {
    Column(
        modifier =
            Modifier
                .navigationBarsPadding()
                .padding(bottom = 16.dp),
    ) {
        // An empty list leaves only the padded, empty column.
        actions.forEach { action ->
            // The click handler is recreated only when the action changes.
            val onClick = remember(action) { { ActionClick(action, open) } }
            // When enabled is false the row still shows, but clickable ignores taps on it.
            ListItem(
                headlineContent = { ActionHeadline(action) },
                supportingContent = action.unavailableReason?.let { { ActionUnavailableReason(it) } },
                leadingContent = action.icon?.let { { ActionIcon(it) } },
                modifier =
                    Modifier
                        .clickable(enabled = action.enabled, onClick = onClick),
            )
        }
    }
}
