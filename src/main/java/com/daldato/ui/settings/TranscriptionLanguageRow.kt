package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

/** Transcription language row; always reports call settings as unavailable. */
@Composable
internal fun LazyItemScope.TranscriptionLanguageRow(onUnavailable: (String) -> Unit) =
    UnavailableRow(
        icon = AppIcon.Calls,
        title = Strings.transcription_language,
        reason = Strings.call_settings_unavailable,
        onUnavailable = onUnavailable,
    )
