package com.daldato.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Supplies the [RasterIconLoader] that [SaatvaIcon] uses for raster assets.
 * Defaults to `null`, in which case icons always render as vectors.
 */
val LocalRasterIcons = staticCompositionLocalOf<RasterIconLoader?> { null }

/**
 * Renders [icon], preferring its raster asset from [LocalRasterIcons] unless
 * [monochrome] is set, and falling back to the icon's vector otherwise.
 */
@Composable
fun SaatvaIcon(
    icon: AppIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    enabled: Boolean = true,
    monochrome: Boolean = false,
    size: Dp = 24.dp,
) {
    // A null painter selects the vector branch whether monochrome is set, the icon has no raster
    // name, no loader is provided, or the loader returns null.
    val painter = if (monochrome) null else icon.raster?.let { LocalRasterIcons.current?.painter(it) }
    if (painter != null) {
        // Raster images ignore tint, so disabled state dims them with alpha 0.38 instead.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = modifier.size(size),
            alpha = if (enabled) 1f else 0.38f,
        )
    } else {
        // Disabled vectors replace the tint's alpha with 0.38 rather than multiplying it.
        Icon(
            imageVector = icon.vector,
            contentDescription = contentDescription,
            modifier = modifier.size(size),
            tint = if (enabled) tint else tint.copy(alpha = 0.38f),
        )
    }
}
