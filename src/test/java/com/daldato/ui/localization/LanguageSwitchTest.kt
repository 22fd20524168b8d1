/*
 * Checks that changing LanguageController.current recomposes localized text and flips layout
 * direction at once. It also checks that Compose resource strings resolve once their context
 * provider is running. The @After hook resets the global language, so a switch made in one test
 * does not leak into the next.
 */
package com.daldato.ui.localization

import androidx.compose.material3.Text
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.LayoutDirection
import com.daldato.ui.groups.GroupWords
import org.jetbrains.compose.resources.AndroidContextProvider
import org.jetbrains.compose.resources.stringResource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageSwitchTest {
    @get:Rule val compose = createComposeRule()

    @After fun reset() {
        LanguageController.current = AppLanguage.ENGLISH
    }

    @Test fun switchingLanguageTakesEffectAtOnce() {
        // Written from inside composition on every recomposition, so it always holds the latest
        // provided direction.
        var direction: LayoutDirection? = null
        compose.setContent {
            // Reading current here ties the content to it, so a switch re-runs this block with the
            // new language.
            ProvideAppLanguage(LanguageController.current) {
                direction = LocalLayoutDirection.current
                Text("${Strings.settings} | ${Strings.chats} | ${GroupWords.admin} | ${GroupWords.name}")
            }
        }
        compose.onNodeWithText("Settings | Chats | Admin | Group name").assertExists()
        assertEquals(LayoutDirection.Ltr, direction)

        // runOnIdle sets the global between frames, and the next finder waits for the resulting
        // recomposition.
        compose.runOnIdle { LanguageController.current = AppLanguage.URDU }
        // Keys with an Urdu entry switch; the others fall back to English one by one.
        compose.onNodeWithText("[ur] Settings | Chats | [ur] Admin | Group name").assertExists()
        // Urdu is written right to left, so the provided direction becomes Rtl.
        assertEquals(LayoutDirection.Rtl, direction)
    }

    @Test fun composeResourceStringsResolve() {
        // The platform starts the manifest's providers at launch; Robolectric only on demand.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.daldato.composeApp.resources.AndroidContextProvider")
        // This lookup needs the provider registered just above to resolve.
        compose.setContent { Text(stringResource(Res.string.communities_attach_title_announcement)) }
        compose.onNodeWithText("Add announcement group").assertExists()
    }
}
