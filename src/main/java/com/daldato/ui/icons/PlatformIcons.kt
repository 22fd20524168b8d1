package com.daldato.ui.icons

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector

/** An icon in the form the platform draws it. */
sealed interface PlatformIconPayload {
    data class Vector(val vector: ImageVector) : PlatformIconPayload
    data class Raster(val bitmap: ImageBitmap) : PlatformIconPayload
    data class Svg(val xml: String) : PlatformIconPayload
}

/** Android draws every icon from its vector art. */
fun platformAppIcon(icon: AppIcon): PlatformIconPayload = PlatformIconPayload.Vector(icon.vector)

/**
 * Draws SVG art in the Saatva outline style: each `<path d="…">` becomes a stroke, the way
 * [SaatvaIcons] draws its own paths.
 */
@Composable
fun SaatvaSvgIcon(xml: String, contentDescription: String?, modifier: Modifier = Modifier) {
    val vector = remember(xml) {
        val paths = Regex("""\sd="([^"]*)"""").findAll(xml).map { it.groupValues[1] }.toList()
        SaatvaIcons.build("Svg", false, paths, emptyList(), emptyList())
    }
    Icon(vector, contentDescription, modifier)
}
