package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

/** Media auto-download row; always reports storage as unavailable. */
@Composable
internal fun LazyItemScope.AutoDownloadRow(onUnavailable: (String) -> Unit) =
    UnavailableRow(
        icon = AppIcon.Storage,
        title = Strings.auto_download_media,
        reason = Strings.storage_unavailable,
        onUnavailable = onUnavailable,
    )
