/*
 * Stores a recording made with both parties' consent. It first takes a call through the full
 * signalling exchange, where each step by one side is followed by the other side receiving it:
 * request, accept, connected. It then gives each party a recording service over one shared blob
 * store and has both sign consent for that call. Finally it registers an audio blob and checks the
 * stored record and bytes.
 */
package com.daldato.shared.services

import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallRecordingServiceTest {
    @Test
    fun consentedRecordingIsStored() = runBlocking {
        val relay = testRelay()
        val me = TestInstall()
        val friend = TestInstall()
        befriend(me, friend)
        friend.services.messaging(relay.connect(friend.device.value)).publishPreKey().getOrThrow()
        // The session is established explicitly, after the friend's pre-key is published, before
        // any signalling.
        me.services.messaging(relay.connect(me.device.value)).establishSession(friend.device).getOrThrow()
        val (caller, callee) = listOf(me, friend).map { it.services.signalling(relay.connect(it.device.value)) }
        val call = caller.request(friend.device).getOrThrow()
        callee.receive().getOrThrow()
        callee.act(call, SignalAction.ACCEPT).getOrThrow()
        caller.receive().getOrThrow()
        caller.act(call, SignalAction.CONNECTED).getOrThrow()
        callee.receive().getOrThrow()
        val blobs = FileEncryptedAttachmentStore(Files.createTempDirectory("blobs").toFile())
        val stored = me.services.attachments(blobs, testStorage())
        val mine = me.services.recordings(relay.connect(me.device.value), stored)
        val theirs = friend.services.recordings(relay.connect(friend.device.value), friend.services.attachments(blobs, testStorage()))
        // Both parties share one clock, so both consents are signed against the same time source.
        friend.clock = me.clock
        val consents = listOf(mine, theirs).map { it.signConsent(call, accepted = true, confirmed = true).getOrThrow() }
        val audio = "OggS".encodeToByteArray() + ByteArray(60)
        // The audio is an "OggS" header followed by 60 zero bytes. Registration needs both signed
        // consents.
        val id = mine.registerRecorded(call, consents, audio, "audio/ogg", 1_000).getOrThrow()
        val record = mine.metadata(id).getOrThrow()
        assertEquals(setOf(me.user, friend.user), record.consentParticipants)
        // The prepared attachment read back through the attachment service matches the registered
        // bytes exactly.
        assertArrayEquals(audio, stored.readPrepared(record.reference).getOrThrow())
    }
}
