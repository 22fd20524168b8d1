package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

/** Change-smart-mode row; always reports the consent flow as unavailable. */
@Composable
internal fun LazyItemScope.ChangeSmartModeRow(onUnavailable: (String) -> Unit) =
    UnavailableRow(
        icon = AppIcon.Lock,
        title = Strings.change_smart_mode,
        reason = Strings.consent_flow_unavailable,
        onUnavailable = onUnavailable,
    )
