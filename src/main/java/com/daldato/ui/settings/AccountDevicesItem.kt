/*
 * Lists the devices linked to the current account as a lazy-list item: it takes the current device
 * id from the onboarding binding, finds that device in the settings data, then shows every device
 * sharing its user id.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.LocalOnboardingBinding

@Suppress("LongParameterList", "UnusedPrivateProperty")
private class AccountDevicesItem(
    private val data: SettingsData,
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        val binding = LocalOnboardingBinding.current
        val currentDeviceId = binding?.currentDevice
        val device = data.devices.firstOrNull { it.deviceId == currentDeviceId }
        val userId = device?.userId
        // userId is null when there is no binding, no current device id, no matching device, or a
        // match with no user id; each case shows the unavailable text and returns before any rows
        // are built.
        if (userId == null) {
            Text(text = Strings.account_unavailable, modifier = Modifier.padding(16.dp))
            return
        }
        // Every device owned by the same user as the current device.
        val linked = data.devices.filter { it.userId == userId }
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The current device appears in this list too, since it shares its own user id.
            linked.forEach { row -> DeviceRow(device = row, onUnavailable = onUnavailable) }
        }
    }
}
