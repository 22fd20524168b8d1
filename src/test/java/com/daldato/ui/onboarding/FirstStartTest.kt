/*
 * Checks that a launch with no account shows the Google sign-in step of onboarding and not the
 * chat list.
 */
package com.daldato.ui.onboarding

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.daldato.ui.awaitText
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.Strings
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun firstStartShowsOnboarding() {
        launchMainActivity()
        // Waiting for the title first means the later checks run against the onboarding screen
        // rather than an empty one.
        rule.awaitText(Strings.onboarding_signin_title)
        rule.onNodeWithText(Strings.continue_with_google).assertExists()
        rule.onNodeWithText(Strings.chats).assertDoesNotExist()
    }
}
