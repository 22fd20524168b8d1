/*
 * Composes the app theme under a night-mode configuration and reads the background colour it
 * resolves for each theme mode. It then checks that reduce motion sets the motion durations to
 * zero and switches to snap animations.
 */
package com.daldato.ui.theme

import androidx.compose.animation.core.SnapSpec
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "night")
class SaatvaThemeTest {
    @get:Rule val compose = createComposeRule()

    @After fun reset() {
        ThemeController.mode = ThemeMode.SYSTEM
        MotionController.reduceMotion = false
    }

    @Test fun themeFollowsModeAndReduceMotion() {
        var background = Color.Unspecified
        // The composable copies the resolved colour into a local, so the test can read what the
        // theme chose after each recomposition.
        compose.setContent { SaatvaTheme { background = MaterialTheme.colorScheme.background } }
        val seen = ThemeMode.entries.associateWith { mode ->
            compose.runOnIdle { ThemeController.setMode(mode) }
            compose.runOnIdle { background }
        }
        // The device is in night mode, so SYSTEM follows it to the dark scheme.
        assertEquals(Color(0xFF111827), seen[ThemeMode.DARK])
        assertEquals(seen[ThemeMode.DARK], seen[ThemeMode.SYSTEM])
        assertEquals(BrandColors.LightBackground, seen[ThemeMode.LIGHT])

        assertEquals(300, AppMotion.MEDIUM)
        MotionController.setReduceMotion(true)
        assertEquals(0, AppMotion.MEDIUM)
        assertEquals(0, AppMotion.SHORT)
        assertTrue(MotionController.spec<Float>() is SnapSpec)
    }
}
