/*
 * Shows the device-linking section when the composition local supplies a linking UI, and otherwise
 * an unavailable row labelled for linking a new device.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Suppress("LongParameterList", "UnusedPrivateProperty")
private class DeviceLinkingItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        val ui = LocalDeviceLinking.current
        // The early return keeps DeviceLinkingContent from being called without a linking UI.
        if (ui == null) {
            UnavailableRow(AppIcon.Device, Strings.link_new_device, Strings.device_linking_unavailable, onUnavailable)
            return
        }
        DeviceLinkingContent(ui)
    }

}
