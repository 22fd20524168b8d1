package com.daldato.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldato.ui.localization.Strings

/**
 * The brand logo, if one is provided. The default is absent.
 */
val LocalBrandLogo = staticCompositionLocalOf<Painter?> { null }

/** The brand logo, described by the app name; draws nothing when no logo is provided. */
@Composable
fun BrandLogo(modifier: Modifier = Modifier, height: Dp = 40.dp) {
    // Returning early emits no node at all, so the caller's modifier and height have no effect
    // when no logo is provided.
    val painter = LocalBrandLogo.current ?: return
    val appName = Strings.app_name
    // aspectRatio(1f) makes the box square, for example 40 dp by 40 dp, and Fit scales the painter
    // inside it without cropping.
    Image(
        painter = painter,
        contentDescription = appName,
        modifier = modifier.height(height).aspectRatio(1f),
        contentScale = ContentScale.Fit,
    )
}

/** The logo, when present, followed by the title on a single line. */
@Composable
fun BrandTitle(title: String, logoHeight: Dp = 33.dp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Checked here too, so the 10 dp spacer is skipped along with the logo instead of
        // indenting the title.
        if (LocalBrandLogo.current != null) {
            BrandLogo(height = logoHeight)
            Spacer(Modifier.width(10.dp))
        }
        Text(
            text = title,
            // Mark the title as a heading for assistive tech.
            modifier = Modifier.semantics(mergeDescendants = false) { heading() },
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
