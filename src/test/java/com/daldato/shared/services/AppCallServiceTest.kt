package com.daldato.shared.services

import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.calls.RuntimeAppCalls
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Calls between two accounts, each through the AppCallService its running runtime holds, over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppCallServiceTest {
    private val parties = CallParty.pair(standIn)
    private val alice = parties.first
    private val bob = parties.second

    @After fun tearDown() = listOf(alice, bob).forEach { it.runtime.close() }

    /**
     * Alice calls and Bob answers. The helper returns only once both sides report CONNECTED.
     */
    private fun answered(video: Boolean) {
        assertTrue(alice.calls.start(bob.user, video))
        until("ringing") { bob.calls.current.value?.phase == AppCallPhase.RINGING_IN }
        // Compares Bob's view as one pair: the caller he sees must be Alice, and the video flag
        // must match what she asked for.
        assertEquals(alice.user to video, bob.calls.current.value!!.let { it.peer to it.video })
        bob.calls.accept()
        until("connected") { listOf(alice, bob).all { it.calls.current.value?.phase == AppCallPhase.CONNECTED } }
    }

    private fun hangUp() {
        alice.calls.end()
        // Waits on the end reason rather than the phase, so that both sides have recorded a normal
        // completion. Dismissing clears the finished call, which lets a test start a second call
        // afterwards.
        until("ended") { listOf(alice, bob).all { it.calls.current.value?.end == AppCallEnd.COMPLETED } }
        listOf(alice, bob).forEach { it.calls.dismiss() }
    }

    @Test fun audioCallIsAnsweredMutedEndedAndLogged() = runBlocking {
        answered(video = false)
        alice.calls.setMuted(true)
        // Muting is checked on the media peer, not on the call state, so the setting must have
        // reached the WebRTC layer.
        until("muted") { !alice.peer().microphoneOn }
        hangUp()
        // Taking the first of the recent entries assumes the newest call comes first. The next
        // test shows that ordering.
        val logged = alice.runtime.services!!.repositories.getRecent(10).getOrThrow().first()
        assertEquals(CallEndReason.NORMAL, logged.endReason)
        assertEquals(setOf(alice.user, bob.user), logged.participants.map { it.userId }.toSet())
    }

    @Test fun aCallThatFindsNoDeviceAfterAnEarlierCallIsLoggedOnItsOwn() = runBlocking {
        answered(video = false)
        hangUp()
        // A freshly generated user id belongs to no account, so the call finds no device and ends
        // UNAVAILABLE.
        assertTrue(alice.calls.start(UserId(UUID.randomUUID().toString()), video = false))
        until("unavailable") { alice.calls.current.value?.end == AppCallEnd.UNAVAILABLE }
        val logged = alice.runtime.services!!.repositories.getRecent(10).getOrThrow()
        // The log holds two separate entries, newest first: FAILED for the unreachable call, then
        // NORMAL for the call before it.
        assertEquals(listOf(CallEndReason.FAILED, CallEndReason.NORMAL), logged.map { it.endReason })
    }

    @Test fun videoCallCameraTurnsOffAndADeclineEndsTheNext() {
        answered(video = true)
        assertTrue(bob.peer().cameraOn)
        bob.calls.setCamera(false)
        until("camera off") { !bob.peer().cameraOn }
        hangUp()
        assertTrue(alice.calls.start(bob.user, video = true))
        until("ringing") { bob.calls.current.value?.phase == AppCallPhase.RINGING_IN }
        // Bob declines the second call, and Alice's side must see it end as DECLINED.
        bob.calls.reject()
        until("declined") { alice.calls.current.value?.end == AppCallEnd.DECLINED }
    }

    @Test fun transcriptIsAskedConsentedStoppedAndSavedToMe() = runBlocking {
        answered(video = false)
        alice.calls.requestTranscript()
        until("asked") { bob.calls.current.value?.transcript == TranscriptPhase.ASKED_BY_PEER }
        bob.calls.respondTranscript(true)
        until("active") { listOf(alice, bob).all { it.calls.current.value?.transcript == TranscriptPhase.ACTIVE } }
        alice.calls.stopTranscript()
        until("stopped") { listOf(alice, bob).all { it.calls.current.value?.transcript == TranscriptPhase.OFF } }
        hangUp()
        // Saving goes through a separate RuntimeAppCalls over Alice's runtime. The saved text must
        // then appear as the last entry in her notes to self.
        assertTrue(RuntimeAppCalls(alice.runtime, CoroutineScope(Dispatchers.IO), false).saveToMe("Transcript with Bob"))
        assertEquals("Transcript with Bob", alice.runtime.selfEntries.value.last().text)
    }

    @Test fun aConnectedCallIsRecordedWithBothConsents() = runBlocking {
        assertTrue(alice.calls.start(bob.user, video = false))
        until("ringing") { bob.calls.current.value?.phase == AppCallPhase.RINGING_IN }
        // The signalling call's id, read from Bob's store; the relay's connections carry nothing here.
        val relay = testRelay()
        // The single() call also asserts that Bob's store holds exactly one incoming call.
        val id = bob.runtime.services!!.signalling(relay.connect(bob.device.value)).incoming().single().id
        bob.calls.accept()
        until("connected") { listOf(alice, bob).all { it.calls.current.value?.phase == AppCallPhase.CONNECTED } }
        val blobs = FileEncryptedAttachmentStore(Files.createTempDirectory("blobs").toFile())
        // Each party gets a recording service on its own relay connection. Both share one
        // temporary blob store.
        val (mine, theirs) = listOf(alice, bob).map { party ->
            val services = party.runtime.services!!
            services.recordings(relay.connect(party.device.value), services.attachments(blobs, testStorage()))
        }
        // Both parties sign consent for the same call id, each accepted and confirmed. The
        // recording is registered with both consents.
        val consents = listOf(mine, theirs).map { it.signConsent(id, accepted = true, confirmed = true).getOrThrow() }
        // The audio is the "OggS" header followed by 60 zero bytes, registered under the audio/ogg
        // type.
        val audio = "OggS".encodeToByteArray() + ByteArray(60)
        val record = mine.metadata(mine.registerRecorded(id, consents, audio, "audio/ogg", 1_000).getOrThrow()).getOrThrow()
        // The participants in the stored record come from the consents, so both users must appear.
        assertEquals(setOf(alice.user, bob.user), record.consentParticipants)
        hangUp()
    }

    @Test fun lowDataIsKeptAndAppliedToTheCall() {
        // The setting is turned on before the call so that it applies to the media peer the call
        // creates.
        alice.runtime.setLowDataCalls(true)
        answered(video = false)
        assertTrue(alice.peer().lowData)
        hangUp()
        // Read back by the next runtime on the same protected state.
        val next = ProductionCommunicationRuntime(alice.backend, alice.device, alice.database, CoroutineScope(Dispatchers.IO), alice.native, callStorage(), alice.state, Platform.ANDROID, "phone", { alice.user })
        // A true value here shows the setting persisted in Alice's state storage rather than only
        // in her running runtime.
        assertEquals(true, next.calls.lowData)
    }

    companion object {
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass @JvmStatic fun start() {
            standIn = startStandIn()
        }

        @AfterClass @JvmStatic fun stop() {
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
