/*
 * Launches the main activity against a started backend and onboards. It then clicks each of the
 * four tabs in turn and checks that the clicked tab becomes selected. The backend is stopped in
 * finally even if a tab check fails.
 */
package com.daldato.ui.navigation

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.onboard
import com.daldato.ui.onboarding.startStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun theFourTabsSwitch() {
        val standIn = startStandIn()
        try {
            launchMainActivity()
            rule.onboard(standIn)
            listOf(Strings.calls, Strings.contacts, Strings.settings, Strings.chats).forEach { tab ->
                val item = rule.onNode(hasText(tab) and isSelectable())
                item.performClick()
                item.assertIsSelected()
            }
        } finally {
            standIn.stop()
        }
    }
}
