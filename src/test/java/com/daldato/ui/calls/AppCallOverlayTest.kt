/*
 * Drives an audio call from Alice's contact page through the call overlay against a
 * ReleaseBackendStandIn. Alice taps call, Bob accepts, then Alice mutes and ends the call, and
 * each step is checked on the other side. The backend starts once for the class and stops after
 * it, and both call parties are closed after the test even if it fails.
 */
package com.daldato.ui.calls

import android.Manifest
import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.services.AppCallEnd
import com.daldato.shared.services.AppCallPhase
import com.daldato.shared.services.CallParty
import com.daldato.shared.services.startStandIn
import com.daldato.shared.services.until
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.contacts.ContactDetailsContent
import com.daldato.ui.contacts.ContactsCallbacks
import com.daldato.ui.theme.SaatvaTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppCallOverlayTest {
    @get:Rule val compose = createComposeRule()

    @Test fun anAudioCallFromAContactIsAnsweredMutedAndEndedOnTheOverlay() {
        val (alice, bob) = CallParty.pair(standIn)
        try {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            // As the shell wires them: the app's calls behind the launcher, the overlay over the page.
            val calls = AndroidAppCalls(alice.runtime, CoroutineScope(Dispatchers.IO), app) { false }
            // single throws unless exactly one of Alice's contacts is Bob.
            val contact = runBlocking { alice.runtime.services!!.repositories.getAllContacts().getOrThrow() }.single { it.contactUserId == bob.user }
            compose.setContent {
                // AppCallLauncher is given UnavailableCallLauncher and calls, and the overlay is
                // drawn over the contact page in the same Box.
                CompositionLocalProvider(LocalCallLauncher provides AppCallLauncher(UnavailableCallLauncher, calls)) {
                    SaatvaTheme {
                        Box {
                            ContactDetailsContent(contact, true, {}, ContactsCallbacks({}, {}, {}, {}, {}), null)
                            AppCallOverlay(call = calls)
                        }
                    }
                }
            }
            compose.onNodeWithContentDescription("Audio call").performClick()
            // until waits for Bob's side to show the incoming ring.
            until("ringing") { bob.calls.current.value?.phase == AppCallPhase.RINGING_IN }
            bob.calls.accept()
            // Allows up to 180,000 ms, three minutes, for the call to reach CONNECTED.
            compose.waitUntil(180_000) { calls.current.value?.stage == AppCallStage.CONNECTED }
            compose.onNodeWithContentDescription("Mute").performClick()
            // Muting is checked on Alice's peer, not only on the screen.
            until("muted") { !alice.peer().microphoneOn }
            compose.onNodeWithContentDescription("End call").performClick()
            until("ended") { bob.calls.current.value?.end == AppCallEnd.COMPLETED }
        } finally {
            // Closes both runtimes even when an assertion fails.
            listOf(alice, bob).forEach { it.runtime.close() }
        }
    }

    companion object {
        /**
         * Held for the whole class, so every test uses one backend.
         */
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = startStandIn()
        }

        @AfterClass @JvmStatic fun stop() {
            // The check keeps stop from throwing when start failed before assigning.
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
