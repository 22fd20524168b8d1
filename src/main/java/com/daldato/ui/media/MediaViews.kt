/*
 * Renders one chat attachment in Compose by choosing a visual, document or voice layout from the
 * media type. Each layout includes the shared upload-status line. Play and download taps are not
 * handled here; they pass a message string to the caller's onUnavailable callback. Visual previews
 * come from the MediaLoader provided through LocalMediaLoader, and when that loader or its preview
 * is null, an icon and label take its place. Byte counts are shown through formatBytes.
 */
package com.daldato.ui.media

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.UploadStatus
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * Supplies the loader that image and video views use for previews.
 * A null loader (for example in a Compose test) degrades to labels,
 * never to a crash.
 */
val LocalMediaLoader = staticCompositionLocalOf<MediaLoader?> { null }

/**
 * Renders one message attachment. Image, thumbnail and video attachments show a
 * preview from the media loader; voice shows a waveform and duration;
 * document shows its size; queued/uploading/failed lines follow the upload status.
 */
@Composable
fun MediaAttachment(
    media: MediaUi,
    onUnavailable: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any media type outside these four falls to the else branch, which draws nothing and never
    // calls onUnavailable.
    when (media.type) {
        MediaType.IMAGE, MediaType.THUMBNAIL -> VisualMedia(media, isVideo = false, onUnavailable, modifier)
        MediaType.VIDEO -> VisualMedia(media, isVideo = true, onUnavailable, modifier)
        MediaType.DOCUMENT -> DocumentMedia(media, onUnavailable, modifier)
        MediaType.VOICE -> VoiceMedia(media, onUnavailable, modifier)
        else -> Unit
    }
}

/**
 * Upload-status caption shared by all three layouts. It is placed under the preview, in the
 * document text column and beside the voice duration, so it must stay compact.
 */
@Composable
private fun StateLine(ui: MediaUi) {
    // COMPLETE and any unlisted status emit nothing, so the caption takes no space once an upload
    // has finished.
    when (ui.uploadStatus) {
        UploadStatus.PENDING ->
            Text(Strings.media_queued, style = MaterialTheme.typography.labelSmall)
        // A CircularProgressIndicator with no progress value spins indefinitely. It is shrunk to
        // 12dp so it lines up with the labelSmall text.
        UploadStatus.UPLOADING -> Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
            Text(Strings.media_uploading, style = MaterialTheme.typography.labelSmall)
        }
        UploadStatus.FAILED -> Text(
            Strings.media_upload_failed,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.labelSmall,
        )
        UploadStatus.COMPLETE -> Unit
        else -> Unit
    }
}

/**
 * Layout for images, thumbnails and videos. isVideo only switches the alt-text noun, the fallback
 * icon and the play and duration overlay.
 */
@Composable
private fun VisualMedia(
    ui: MediaUi,
    isVideo: Boolean,
    onUnavailable: (String) -> Unit,
    modifier: Modifier,
) {
    val loader = LocalMediaLoader.current
    // A missing loader and a loader that returns null both lead to the same placeholder branch
    // below.
    val preview = loader?.preview(ui)
    // One description for the whole tile. For example, a 2,097,152-byte video with a duration
    // reads as the video label, then the formatted size for 2 MB, then the formatted duration. A
    // photo with no durationMs leaves the last part out.
    val alt = buildString {
        append(if (isVideo) Strings.video else Strings.photo)
        append(", ").append(formatBytes(ui.sizeBytes))
        ui.durationMs?.let { append(", ").append(UiFormat.duration(it)) }
    }
    Column(modifier.widthIn(max = 320.dp)) { // content-bound
        // The modifier order matters here: the width is filled first, the height is capped at
        // 360dp, and only then is boundedAspect applied. The semantics sit on this Box, so screen
        // readers announce the tile once, which is why the Image below passes a null description.
        Box(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 360.dp) // content-bound
                .aspectRatio(ui.boundedAspect)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .semantics { contentDescription = alt },
            contentAlignment = Alignment.Center,
        ) {
            // ContentScale.Fit keeps the whole picture visible and letterboxes it on the
            // surfaceContainerHigh background instead of cropping.
            if (preview != null) {
                Image(
                    painter = preview,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // No preview: an icon and a label instead.
                Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // A failed upload shows the broken-image icon before the type check, so a
                    // failed video also gets ImageBroken.
                    SaatvaIcon(
                        if (ui.uploadStatus == UploadStatus.FAILED) AppIcon.ImageBroken
                        else if (isVideo) AppIcon.FileVideo else AppIcon.FileImage,
                        contentDescription = null,
                        size = 40.dp,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        Strings.media_preview_unavailable,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // This overlay is drawn after the preview or placeholder, so in the Box it sits on top
            // of them.
            if (isVideo) {
                Surface(
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.72f),
                    modifier = Modifier.align(Alignment.Center),
                ) {
                    // Nothing plays here. The tap only reports that playback is unavailable,
                    // through the caller's callback.
                    IconButton(onClick = { onUnavailable(Strings.media_playback_unavailable) }) {
                        SaatvaIcon(AppIcon.Play, size = 24.dp, contentDescription = Strings.video)
                    }
                }
                // The first padding is applied before the clip, so it acts as a margin from the
                // tile corner. The second padding is applied after the background, so it becomes
                // the inner spacing of the badge.
                ui.durationMs?.let {
                    Text(
                        UiFormat.duration(it),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.inverseOnSurface,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(8.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(MaterialTheme.colorScheme.inverseSurface.copy(alpha = 0.72f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
        }
        StateLine(ui)
    }
}

/**
 * Document card: a type line, a size line and the status line, with a download button that only
 * reports unavailability.
 */
@Composable
private fun DocumentMedia(
    ui: MediaUi,
    onUnavailable: (String) -> Unit,
    modifier: Modifier,
) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
        modifier = modifier.widthIn(min = 200.dp, max = 320.dp), // content-bound
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            SaatvaIcon(AppIcon.FileDocument, contentDescription = null, size = 36.dp)
            Spacer(Modifier.width(10.dp))
            // weight(1f) lets the text column shrink, so a long type label is cut off with an
            // ellipsis instead of pushing the download button out of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    Strings.document + (ui.typeLabel.takeIf { it.isNotEmpty() }?.let { " · $it" } ?: ""),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(formatBytes(ui.sizeBytes), style = MaterialTheme.typography.labelSmall)
                StateLine(ui)
            }
            IconButton(onClick = { onUnavailable(Strings.media_download_unavailable) }) {
                // The button's accessibility label reuses the unavailability message, so screen
                // readers hear the same text that the callback reports.
                SaatvaIcon(AppIcon.Download, size = 20.dp, contentDescription = Strings.media_download_unavailable)
            }
        }
    }
}

/**
 * Voice row: a play button, a caption column and a trailing waveform icon. No audio is ever
 * loaded.
 */
@Composable
private fun VoiceMedia(
    ui: MediaUi,
    onUnavailable: (String) -> Unit,
    modifier: Modifier,
) {
    // No playback: tapping Play reports that playback is unavailable.
    Row(modifier.widthIn(min = 220.dp, max = 320.dp), verticalAlignment = Alignment.CenterVertically) { // content-bound
        IconButton(onClick = { onUnavailable(Strings.media_playback_unavailable) }) {
            SaatvaIcon(AppIcon.Play, size = 24.dp, contentDescription = Strings.voice_message)
        }
        Column(Modifier.weight(1f)) {
            Text(Strings.media_playback_unavailable, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(4.dp))
            // Duration (or a generic label) beside the upload status.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // When durationMs is null, the generic voice-message label stands in, so this slot
                // is never empty.
                Text(
                    ui.durationMs?.let { UiFormat.duration(it) } ?: Strings.voice_message,
                    style = MaterialTheme.typography.labelSmall,
                )
                StateLine(ui)
            }
        }
        Spacer(Modifier.width(4.dp))
        SaatvaIcon(AppIcon.Waveform, contentDescription = null, size = 20.dp)
    }
}

/**
 * Picks the largest 1024-based unit the value reaches and fills the "{n}" placeholder of the
 * matching string with a truncated integer. For example, 1,572,864 bytes passes the MB check, and
 * 1,572,864 / 1,048,576 gives 1, so 1.5 MiB shows as 1 MB. Zero and negative values fall through
 * to the bytes string unchanged.
 */
internal fun formatBytes(bytes: Long): String = when {
    bytes >= 1024L * 1024 * 1024 -> Strings.size_gb.replace("{n}", (bytes / (1024 * 1024 * 1024)).toString())
    bytes >= 1024L * 1024 -> Strings.size_mb.replace("{n}", (bytes / (1024 * 1024)).toString())
    bytes >= 1024L -> Strings.size_kb.replace("{n}", (bytes / 1024).toString())
    else -> Strings.size_bytes.replace("{n}", bytes.toString())
}
