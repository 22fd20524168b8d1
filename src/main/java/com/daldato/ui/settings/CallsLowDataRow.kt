package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

/** Low-data calls row; always reports call settings as unavailable. */
@Composable
internal fun LazyItemScope.CallsLowDataRow(onUnavailable: (String) -> Unit) =
    UnavailableRow(
        icon = AppIcon.Calls,
        title = Strings.low_data_calls,
        reason = Strings.call_settings_unavailable,
        onUnavailable = onUnavailable,
    )
