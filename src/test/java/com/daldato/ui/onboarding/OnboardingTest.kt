package com.daldato.ui.onboarding

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.stubs.signin.StandInGoogleSignIn
import com.daldato.ui.awaitText
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var standIn: ReleaseBackendStandIn

    @Before fun start() {
        standIn = startStandIn()
    }

    @After fun stop() {
        // Guarded because a failure in start leaves the field unset, and stop must not throw over
        // that failure.
        if (::standIn.isInitialized) standIn.stop()
    }

    @After fun forget() {
        // The controllers are process-wide, so a test that changed them would otherwise leak into
        // the next test.
        ThemeController.mode = ThemeMode.SYSTEM
        LanguageController.current = AppLanguage.ENGLISH
    }

    @Test
    fun completesWithTheSmsCodeFromTheBackend() = launchMainActivity().use {
        rule.onboard(standIn, wrongCodeFirst = true, lingerOnProfile = true)
    }

    @Test
    fun aRestartGoesToTheShellWithTheChosenThemeAndLanguage() {
        val first = launchMainActivity()
        rule.onboard(standIn)
        // Matching both text and selectability picks the Settings navigation tab rather than
        // another node showing the same word.
        rule.onNode(hasText(Strings.settings) and isSelectable()).performClick()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(Strings.settings_appearance))
        rule.onNodeWithText(Strings.settings_appearance).performClick()
        rule.awaitText(Strings.theme_dark)
        rule.onNodeWithText(Strings.theme_dark).performClick()
        rule.waitUntil { ThemeController.mode == ThemeMode.DARK }
        rule.onNodeWithContentDescription(Strings.back).performClick()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(Strings.settings_language))
        rule.onNodeWithText(Strings.settings_language).performClick()
        rule.awaitText(AppLanguage.HINDI.nativeName)
        rule.onNodeWithText(AppLanguage.HINDI.nativeName).performClick()
        rule.waitUntil { LanguageController.current == AppLanguage.HINDI }
        // The app stops: its activity ends, and the theme it held goes with the process.
        first.close()
        // Setting SYSTEM here stands for the in-memory theme being lost, so a DARK theme after
        // relaunch must come from what the app saved.
        ThemeController.mode = ThemeMode.SYSTEM
        launchMainActivity().use {
            rule.waitUntil(60_000) { LanguageController.current == AppLanguage.HINDI && ThemeController.mode == ThemeMode.DARK }
            rule.awaitText(Strings.chats, 60_000)
            // The relaunch lands on the shell with the chats tab selected, not on onboarding.
            rule.onNode(hasText(Strings.chats) and isSelectable()).assertIsSelected()
        }
    }

    @Test
    fun signsInWithAnEmailCode() = launchMainActivity().use {
        rule.awaitText(Strings.onboarding_email_otp_title)
        rule.onNode(hasText(Strings.email_address) and hasSetTextAction()).performTextInput("asha@example.com")
        rule.onNode(hasText(Strings.mobile_number) and hasSetTextAction()).performTextInput("9876543210")
        rule.onNodeWithText(Strings.send_email_otp).performScrollTo().performClick()
        rule.awaitText(Strings.verify_email_otp, 30_000)
        val code = checkNotNull(standIn.otp.code("asha@example.com"))
        val codeField = hasText(Strings.email_otp_code_label) and hasSetTextAction()
        rule.onNode(codeField).performTextInput(wrong(code))
        rule.onNodeWithText(Strings.verify_email_otp).performScrollTo().performClick()
        rule.awaitText(Strings.email_auth_incorrect_code, 30_000)
        rule.onNode(codeField).performTextInput(code)
        rule.onNodeWithText(Strings.verify_email_otp).performScrollTo().performClick()
        rule.confirmAndName()
    }
}

/** The release backend stand-in, with Google sign-in answering from its keys. */
fun startStandIn(): ReleaseBackendStandIn =
    ReleaseBackendStandIn().start().also {
        StandInGoogleSignIn.keys = it.google
        StandInGoogleSignIn.install(RuntimeEnvironment.getApplication())
    }

/**
 * Signs in with Google, verifies the mobile number with the SMS code the stand-in delivered (a
 * wrong code first, which is refused), confirms and saves a profile, until the shell shows.
 */
fun ComposeTestRule.onboard(standIn: ReleaseBackendStandIn, wrongCodeFirst: Boolean = false, lingerOnProfile: Boolean = false) {
    awaitText(Strings.continue_with_google)
    onNodeWithText(Strings.continue_with_google).performClick()
    awaitText(Strings.send_code, 60_000)
    onNode(hasText(Strings.mobile_number) and hasSetTextAction()).performTextInput("9876543210")
    onNodeWithText(Strings.send_code).performClick()
    awaitText(Strings.verify, 30_000)
    val code = checkNotNull(standIn.otp.code("+919876543210"))
    val codeField = hasText(Strings.verification_code) and hasSetTextAction()
    if (wrongCodeFirst) {
        onNode(codeField).performTextInput(wrong(code))
        onNodeWithText(Strings.verify).performClick()
        awaitText(Strings.verify_err_code, 30_000)
    }
    onNode(codeField).performTextInput(code)
    onNodeWithText(Strings.verify).performClick()
    awaitText(Strings.mobile_verified, 30_000)
    onNodeWithText(Strings.continue_action).performClick()
    confirmAndName(lingerOnProfile)
}

/**
 * Confirms the signed-in account's number with the legal documents and saves a profile, until the
 * shell shows. With [lingerOnProfile] the user takes 5 s on the profile step, while the runtime
 * connects, before typing the name.
 */
fun ComposeTestRule.confirmAndName(lingerOnProfile: Boolean = false) {
    awaitText(Strings.confirm_yes_confirm, 30_000)
    onNodeWithText(Strings.confirm_yes_confirm).performClick()
    awaitText(Strings.display_name, 30_000)
    if (lingerOnProfile) {
        // A wall-clock loop that lets Compose go idle every 100 ms for 5 s, so pending work keeps
        // being processed while no input is given.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) { waitForIdle(); Thread.sleep(100) }
    }
    onNode(hasText(Strings.display_name) and hasSetTextAction()).performTextInput("Asha")
    onNodeWithText(Strings.continue_action).performClick()
    // The calls label is taken as the sign that the shell is showing.
    awaitText(Strings.calls, 60_000)
}

/** Another code of the same length. */
fun wrong(code: String) = code.map { if (it == '9') '0' else it + 1 }.joinToString("")
