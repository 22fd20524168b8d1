/*
 * Holds three composable lambdas that each draw a SaatvaIcon with a description read from Strings,
 * so media views can pass them as ready-made icon slots.
 */
package com.daldato.ui.media

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/** Shared icon content for the media views: video play overlay, download and voice play. */
object MediaViewIcons {
    /**
     * Only this icon sets a tint, read from the current MaterialTheme when it composes.
     */
    internal val playVideoIcon: @Composable () -> Unit = {
        SaatvaIcon(
            icon = AppIcon.Play,
            contentDescription = Strings.play_video,
            tint = MaterialTheme.colorScheme.inverseOnSurface,
        )
    }
    internal val downloadIcon: @Composable () -> Unit = {
        SaatvaIcon(icon = AppIcon.Download, contentDescription = Strings.download)
    }
    /**
     * Same Play glyph as playVideoIcon, told apart only by its description and the lack of a tint.
     */
    internal val playVoiceIcon: @Composable () -> Unit = {
        SaatvaIcon(icon = AppIcon.Play, contentDescription = Strings.play_voice)
    }
}
