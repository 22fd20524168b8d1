/*
 * Checks that choosing a stored profile in the account switcher makes it the active one in the
 * account runtime directory.
 */
package com.daldato.ui.onboarding

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.ui.awaitText
import com.daldato.ui.launchMainActivity
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountSwitchTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun switchesToSavedProfile() {
        val directory = AccountRuntimeDirectory(AndroidSecureStorage(RuntimeEnvironment.getApplication(), "release-profiles"))
        // A profile is created, activated and bound to an account, then "legacy" is activated so
        // the app launches on a profile other than the saved one.
        val saved = directory.createAndActivate()
        directory.bindActive(UserId(UUID.randomUUID().toString()), "saved@example.com")
        directory.activate("legacy")
        launchMainActivity()
        rule.awaitText("Switch account")
        rule.onNodeWithText("Switch account").performScrollTo().performClick()
        rule.onNodeWithText("saved@example.com").performClick()
        // The switch is checked through the same directory the test set up, by comparing slots
        // rather than objects.
        assertEquals(saved.slot, directory.active().slot)
    }
}
