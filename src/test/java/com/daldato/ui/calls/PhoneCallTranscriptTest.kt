package com.daldato.ui.calls

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.services.AppCallPhase
import com.daldato.shared.services.CallParty
import com.daldato.shared.services.TranscriptPhase
import com.daldato.shared.services.until
import com.daldato.ui.awaitText
import com.daldato.ui.launchMainActivity
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.onboard
import com.daldato.ui.onboarding.startStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** On a phone, a call made from MainActivity to a contact opens its transcript as a sheet. */
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class PhoneCallTranscriptTest {
    /**
     * An empty rule sets no content of its own; it finds the activity that launchMainActivity
     * starts.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun aConnectedCallsTranscriptIsAskedForInItsSheet() {
        val standIn = startStandIn()
        // Bob, with a media stand-in, is the contact called; the pair's helper also signs in Alice, unused here.
        val (alice, bob) = CallParty.pair(standIn, contacts = false)
        try {
            // RECORD_AUDIO is granted through Robolectric's shadow before the activity launches,
            // so the audio call can start without asking for permission.
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
            launchMainActivity()
            rule.onboard(standIn)
            // Asha lets Bob find her by her number, and each adds the other.
            rule.onNode(hasText(Strings.settings) and isSelectable()).performClick()
            rule.onNodeWithText(Strings.settings_privacy).performClick()
            // The matcher requires the switch to be enabled, so the wait below holds until the
            // privacy section has loaded a usable switch.
            val discovery = hasText(Strings.contact_discovery) and isToggleable() and isEnabled()
            rule.waitUntil(120_000) { rule.onAllNodes(discovery).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(discovery).performClick()
            // The switch must read on before the section is left, as befriend does, because
            // leaving ends a save still running.
            rule.waitUntil(120_000) { rule.onAllNodes(hasText(Strings.contact_discovery) and isOn()).fetchSemanticsNodes().isNotEmpty() }
            // checkNotNull fails the test if Bob's add succeeds but returns no result.
            checkNotNull(runBlocking { bob.runtime.addContact(OtpChannel.MOBILE, "+919876543210", "Asha") }.getOrThrow())
            rule.onNodeWithContentDescription(Strings.back).performClick()
            rule.onNode(hasText(Strings.contacts) and isSelectable()).performClick()
            rule.onNodeWithContentDescription(Strings.add_contact).performClick()
            rule.onNode(hasText(Strings.add_by_identifier_hint) and hasSetTextAction()).performTextInput(bob.mobile)
            // Several nodes show this text; the last one is the confirming button.
            rule.onAllNodesWithText(Strings.add_contact).onLast().performClick()
            rule.awaitText(Strings.add_contact_done, 120_000)
            // Cancel closes the add screen so the contacts list, with Bob's number, can be
            // reached.
            rule.onNodeWithText(Strings.cancel).performClick()
            rule.awaitText(bob.mobile, 120_000)
            rule.onNodeWithText(bob.mobile).performClick()
            rule.onNodeWithContentDescription(Strings.audio_call).performClick()
            // accept is called only once Bob's runtime reports the call as ringing in.
            until("ringing") { bob.calls.current.value?.phase == AppCallPhase.RINGING_IN }
            bob.calls.accept()
            rule.awaitText(Strings.call_connected, 120_000)
            // The description joins the two strings with " · ", so the lookup depends on that
            // exact format.
            rule.onNodeWithContentDescription("${Strings.transcript} · ${Strings.transcript_sublabel}").performClick()
            rule.awaitText(Strings.live_transcript)
            rule.awaitText(Strings.transcript_asked_by_me, 120_000)
            rule.onNodeWithContentDescription(Strings.expand_transcript).assertExists()
            // The user's sheet shows the request as their own; Bob's runtime must see the same
            // request as coming from its peer.
            until("asked") { bob.calls.current.value?.transcript == TranscriptPhase.ASKED_BY_PEER }
        } finally {
            // Alice is closed too, because the pair helper started her runtime.
            listOf(alice, bob).forEach { it.runtime.close() }
            standIn.stop()
        }
    }
}
