/*
 * Shows a low-data calls switch that keeps its own checked state, seeded from low, and passes
 * every toggle on to AppCalls.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.localization.Strings

/** Low-data calls toggle; updates the local switch state, then the call settings. */
@Composable
internal fun LazyItemScope.LowDataCallsItem(
    low: Boolean,
    calls: AppCalls,
) {
    // remember without keys reads low only on first composition, so a later value of low is not
    // shown while this item stays composed.
    val state = remember { mutableStateOf(low) }
    // Each toggle sets the local state before calling setLowData, so the switch redraws from that
    // state rather than from low.
    ListItem(
        headlineContent = { Text(Strings.low_data_calls) },
        supportingContent = { Text(Strings.call_network_description) },
        trailingContent = {
            Switch(
                checked = state.value,
                onCheckedChange = {
                    state.value = it
                    calls.setLowData(it)
                },
            )
        },
    )
}
